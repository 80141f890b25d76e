/*
 * Scans barcodes and QR codes from the live camera preview with a ZBar ImageScanner, then routes
 * the decoded text by the afterScanTo mode read from the launching intent. onCreate opens the
 * camera, picks the widest supported preview size and attaches a CameraPreview. That preview feeds
 * frames to previewCb and keeps autofocus running through autoFocusCB and doAutoFocus. Mode 0
 * returns the text as a result and mode 1 opens an ISBN search. Mode 2 sorts the text into one of
 * these: a GEDE link, a magazine or book link, a large-screen device payload, a library UID, a
 * 13-character code, screenshot JSON, URL JSON or plain text. Network work goes either through
 * UIHelper calls answered on mHandler, or through loader 1, whose JSON reply is parsed and cached
 * on the bookshelf.
 */
package com.garvolix.reader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.nostra13.universalimageloader.utils.L;
import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.DeviceidInfo;
import com.garvolix.reader.bean.PdzxInfo;
import com.garvolix.reader.bean.ULoginResult;
import com.garvolix.reader.oauth.HttpUpDownUtil;
import com.garvolix.reader.util.MyTextView;
import com.garvolix.reader.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描界面
 * 
 */
public class CaptureActivity extends FragmentActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<String> {

    /**
     * Used as the log tag when parseUID reports the UID it extracted.
     */
    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Folder under external storage where saveImage writes downloaded screenshots; it is computed
     * once, when the class is loaded.
     */
    private static String parentPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/SHLReader";
    // 书籍链接开头
    public static String IREADER_BOOK_BASE = "http://203.0.113.10/aReader/book.jsp?id=";
    // 杂志链接开头
    public static String IREADER_MAGAZINE_BASE = "http://203.0.113.10/aReader/journal.jsp?id=";
    /**
     * Marker for links handed to loadGeDeBookDetail; its five characters are skipped there to
     * reach the link that follows it.
     */
    public static final String GEDE = "GEDE:";

    /**
     * Application object that holds login state, cached properties and the per-user bookshelf
     * lists used below.
     */
    private AppContext appContext;
    /**
     * Receives UIHelper results on the main thread: msg.arg1 says which request answered and
     * msg.what says whether it succeeded or failed.
     */
    private Handler mHandler;

    /**
     * Set in onCreate and nulled by releaseCamera; it stays null when getCameraInstance failed,
     * and then no preview view is attached at all.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    /**
     * Cleared when a code is found or the camera is released, so doAutoFocus stops asking a
     * stopped or released camera to focus.
     */
    private boolean previewing = true;
    private LinearLayout contentLayout;
    private MyTextView scanIsbnResult;
    private ImageView captureImageview;
    /**
     * URL of the screenshot shown after an SLPIC scan; saveImage downloads from it, and the OK
     * button that triggers saving only appears once it is set.
     */
    private String imagePath = "";
    /**
     * Library user id taken from the third line of the scanned text; it is parsed only when no
     * device id was found.
     */
    private String UID;
    /**
     * Large-screen device id from DeviceidInfo; once non-empty it selects the large-screen branch
     * in mode 2 and is sent by doULogin.
     */
    private String deviceid;
    /**
     * This phone's id; a null value, or the text "null" with no user logged in, sends the GEDE and
     * bookshelf flows to LoginActivity.
     */
    private String appContextDeviceId; // 设备ID
    private LinearLayout cameraPreview;
    Button cancelBtn;
    private ImageButton mainHeadBackBtn, main_head_ok;
    private TextView mainHeadTitle, loginSuccessTips, progressTipsText;
    private FrameLayout progressBarLayout;
    private LinearLayout progressBarBgLayout;
    // 扫描结果的动作 0：直接返回，1：按ISBN搜索，2：解析扫描内容
    private int afterScanTo = 0;
    /**
     * Used by showLoginTips to size the dialog relative to the screen width.
     */
    private Display display;
    private WindowManager windowManager;
    /**
     * Runs loader 1, which downloads GEDE book details for onLoadFinished.
     */
    private LoaderManager mLoaderManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);

        appContext = (AppContext) getApplication();
        appContextDeviceId = StringUtils.getDeviceId(this);

        windowManager = this.getWindowManager();  
        display = windowManager.getDefaultDisplay(); 
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 程序竖屏运行

        loginSuccessTips = (TextView) findViewById(R.id.login_success_tips);

        scanIsbnResult = (MyTextView) findViewById(R.id.scan_isbn_result);
        captureImageview = (ImageView) findViewById(R.id.captureImageview);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
        main_head_ok = (ImageButton) findViewById(R.id.main_head_ok);
        main_head_ok.setOnClickListener(this);
        mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
        mainHeadTitle.setText("扫一扫");
        imagePath = "";

        // 正在加载提示
        progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
        progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
        // An alpha of 30 out of 255 keeps the loading overlay mostly see-through. The click
        // listener makes it absorb taps while it is visible; onClick has no case for its id, so
        // those taps do nothing.
        progressBarBgLayout.getBackground().setAlpha(30);
        progressBarBgLayout.setOnClickListener(this);
        progressTipsText = (TextView) findViewById(R.id.progress_tips_text);


        mainHeadBackBtn.setOnClickListener(this);
        // Created before the preview is built, because autoFocusCB posts onto it as soon as the
        // first focus finishes.
        autoFocusHandler = new Handler();
        // May be null when the camera is busy or missing; the block below checks for that.
        mCamera = getCameraInstance();

        // Instance barcode scanner
        scanner = new ImageScanner();
        // Symbol type 0 applies the setting to every symbology. Density 3 makes ZBar scan every
        // third line, across and down, which speeds up each frame.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        // Enables ZBar's result cache across consecutive frames, which are scanned by the same
        // scanner instance.
        scanner.enableCache(true);
        if (null != mCamera) {
            // 获取当前设备支持的摄像头大小
            List<Size> cameraSize = mCamera.getParameters().getSupportedPreviewSizes();
            // Picks the widest supported preview size. Example: for 640x480, 1280x720 and 1280x960
            // the map keeps 1280→960, because the later put overwrites the earlier one, so
            // 1280x960 is chosen.
            if (null != cameraSize && cameraSize.size() > 0) {
                int[] widths = new int[cameraSize.size()];
                Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                for (int i = 0; i < cameraSize.size(); i++) {
                    Camera.Size size = cameraSize.get(i);
                    widths[i] = size.width;
                    map.put(size.width, size.height);
                }
    
                // 给当前的摄像头大小排序
                Arrays.sort(widths);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewSize(widths[widths.length - 1],
                        map.get(widths[widths.length - 1]));
                mCamera.setParameters(parameters);
            }
            // Create our Preview view and set it as the content of our activity.
            mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
            cameraPreview = (LinearLayout) findViewById(R.id.cameraPreview);
            cameraPreview.addView(mPreview);
        }

        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        // The scan line slides from the top of its parent to the bottom in 3 s, then back again,
        // forever, while its horizontal position stays fixed.
        ImageView imageView = (ImageView) findViewById(R.id.capture_move_line);
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
        mAnimation.setDuration(3000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        imageView.setAnimation(mAnimation);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dispatches on arg1 first; the success or error code in what is only checked
                // inside each request's branch.
                switch (msg.arg1) {
                    case AppConstant.HANDLER_TYPE_ULOGIN_VERIFY: {
                        progressBarLayout.setVisibility(View.GONE);
                        switch (msg.what) {
                            case AppConstant.HANDLER_TYPE_SUCCESS:
                                ULoginResult uLoginResult = (ULoginResult) msg.obj;
                                // A status code of 0 means the large-screen login succeeded;
                                // otherwise the server's info text is shown when present, or a
                                // generic failure message when it is not.
                                if (uLoginResult.getStatuscode() == 0) {
                                    appContext.loginUVerifySuccess();
                                    Toast.makeText(CaptureActivity.this, "登录成功", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    String mesg = "登录失败，请稍后再试";
                                    if (!StringUtils.isEmpty(uLoginResult.getInfo())) {
                                        mesg = uLoginResult.getInfo();
                                    }
                                    Toast.makeText(CaptureActivity.this, mesg, Toast.LENGTH_SHORT)
                                            .show();
                                }
                                // Finishes after any successful reply, whatever its status. On an
                                // error message the activity stays open, so the AppException toast
                                // can be read.
                                CaptureActivity.this.finish();
                                break;
                            case AppConstant.HANDLER_TYPE_ERROR:
                                ((AppException) msg.obj).makeToast(CaptureActivity.this);
                                break;
                        }
                    }
                        break;
                    // Only failures of the library request are reported; a successful reply just
                    // hides the progress overlay.
                    case AppConstant.HANDLER_TYPE_GET_LIBRARY: {
                        progressBarLayout.setVisibility(View.GONE);
                        switch (msg.what) {
                            case AppConstant.HANDLER_TYPE_ERROR:
                                ((AppException) msg.obj).makeToast(CaptureActivity.this);
                                break;
                        }
                        break;
                    }
                }
            }
        };

        // Defaults to 0, so a caller that passes no mode simply gets the raw scan result back.
        afterScanTo = getIntent().getIntExtra("afterScanTo", 0);

        mLoaderManager = getSupportLoaderManager();
    }

    /**
     * Only calls super and never reads the new intent, so afterScanTo keeps the value taken in
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Does nothing unless a scan has filled deviceid. A logged-in user sends the cached username
     * and password. Otherwise the telephony device id is used as both username and password, and
     * it is cached as the username. The reply arrives in mHandler's HANDLER_TYPE_ULOGIN_VERIFY
     * branch.
     */
    public void doULogin() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (!StringUtils.isEmpty(deviceid)) {
            progressTipsText.setText("大屏登录中");
            progressBarLayout.setVisibility(View.VISIBLE);
            String loginusername;
            String pwd;
            if (appContext.isLogin()) {
                loginusername = appContext.getProperty("lastcache_loginusername");
                pwd = appContext.getProperty("lastcache_loginpwd");
            } else {
                loginusername = tm.getDeviceId();
                pwd = tm.getDeviceId();
                appContext.setProperty("lastcache_loginusername", loginusername);
            }
            UIHelper.operateULoginVerify(appContext, deviceid, loginusername, pwd, mHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        releaseCamera();
        if (contentLayout.getVisibility() == View.GONE)
            finish();
    }

    private Handler autoFocusHandler;

    /**
     * Runs for each preview frame until a code is found or the callback is removed.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Size previewSize = parameters.getPreviewSize();
            if (null != previewSize) {
                // Y800 is 8-bit grayscale. The default NV21 preview buffer begins with its
                // width×height luminance plane, which is what ZBar reads here.
                Image barcode = new Image(previewSize.width, previewSize.height, "Y800");
                // Scans only the middle half of the width, over the full height. Example: at
                // 1280x720 the crop starts at x=320 and is 640 wide.
                barcode.setCrop(previewSize.width / 4, 0, previewSize.width / 2,
                        previewSize.height);
                barcode.setData(data);

                int result = scanner.scanImage(barcode);

                // scanImage returns the number of symbols found; any non-zero count ends the
                // scanning.
                if (result != 0) { // 扫描成功,进行下一步行操作
                    // The frame callback is removed and the preview stopped before any routing, so
                    // no further frames can decode the same code again.
                    previewing = false;
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    final Intent resultIntent = new Intent();
                    SymbolSet syms = scanner.getResults();
                    // Every decoded symbol is handled in turn, with the same mode.
                    for (Symbol sym : syms) {
                        switch (afterScanTo) {
                            case 0:
                                resultIntent.putExtra("barcode", sym.getData());
                                // Result code 200 with the "barcode" extra is what the calling
                                // activity receives.
                                setResult(200, resultIntent);
                                finish();
                                break;
                            case 1:
                                Intent intent = new Intent(CaptureActivity.this,
                                        SearchResultListActivity.class);
                                intent.putExtra("fromType", 1);
                                intent.putExtra("ISBN", sym.getData());
                                startActivity(intent);
                                finish();
                                break;
                            case 2:
                                // The camera is freed before any network work or new screen;
                                // previewing is cleared as part of this.
                                releaseCamera();
                                String content = sym.getData();
                                // GEDE links are checked before every other format; the return
                                // leaves the callback, so any remaining symbols are skipped.
                                if (content.contains(GEDE)) {
                                    loadGeDeBookDetail(content);
                                    return;
                                }

                                // parse may return null, and then deviceid keeps whatever value it
                                // had before.
                                DeviceidInfo deviceidInfo = DeviceidInfo.parse(content);
                                if (null != deviceidInfo) {
                                    deviceid = deviceidInfo.getDeviceId();
                                }

                                // A UID is only looked for when the content carried no device id.
                                if (StringUtils.isEmpty(deviceid)) {
                                    UID = parseUID(content);
                                }
                                contentLayout.setVisibility(View.VISIBLE);

                                // 如果是杂志
                                if (content != null && !content.equals("")
                                        && content.contains(IREADER_MAGAZINE_BASE)) {
                                    // Needs exactly one "id=". Example: "…journal.jsp?id=123"
                                    // splits into two parts and magId becomes "123". With two
                                    // "id=" occurrences nothing opens, but the branch still ends.
                                    String[] splits = content.split("id=");
                                    if (splits.length == 2) {
                                        Intent intentMagazine = new Intent();
                                        intentMagazine.setClass(CaptureActivity.this,
                                                MagDetailActivity.class);
                                        intentMagazine.putExtra("magId",
                                                splits[1]);
                                        startActivity(intentMagazine);
                                        finish();
                                    }
                                    break;

                                } else if (content != null && !content.equals("")
                                        && content.contains(IREADER_BOOK_BASE)) { // 如果是图书

                                    String[] splits = content.split("id=");
                                    if (splits.length == 2) {
                                        Intent ebookDetailIntent = new Intent(CaptureActivity.this,
                                                EBookDetailActivity.class);
                                        ebookDetailIntent.putExtra("bookId",
                                                splits[1]);
                                        startActivity(ebookDetailIntent);
                                        scanIsbnResult.setVisibility(View.GONE);
                                        finish();
                                    }
                                    break;

                                } else if (!StringUtils.isEmpty(deviceid)) { // 当前是根据设备ID登录大屏

                                    // A payload with no title is treated as a large-screen login
                                    // request. A payload with a title names a book: its details
                                    // open with the device id attached, and the title and ISBN
                                    // stay on screen.
                                    if (deviceidInfo == null || StringUtils.isEmpty(deviceidInfo.getTitle())) {
                                        mainHeadTitle.setText("大屏登录");
                                        doULogin();
                                    } else {
                                        content = deviceidInfo.getID();
                                        Intent ebookDetailIntent = new Intent(CaptureActivity.this,
                                                EBookDetailActivity.class);
                                        ebookDetailIntent.putExtra("bookId",
                                                content);
                                        ebookDetailIntent.putExtra("deviceid", deviceid);
                                        startActivity(ebookDetailIntent);
                                        scanIsbnResult.setText("书名:" + deviceidInfo.getTitle() + "\nisbn:" + deviceidInfo.getIsbn());
                                        scanIsbnResult.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                } else if (!StringUtils.isEmpty(UID)) {
                                    scanIsbnResult.setText(content);
                                    scanIsbnResult.setVisibility(View.VISIBLE);
                                    loadLibraryInfo();
                                    break;
                                } else if (!StringUtils.isEmpty(content) && content.length() == 13) { // 如果书籍编码格式存在
                                    // 跳转到图书列表界面
                                    Intent isbnIntent = new Intent(CaptureActivity.this,
                                            SearchResultListActivity.class);
                                    isbnIntent.putExtra("keyword", content);
                                    isbnIntent.putExtra("type", "ISBN");
                                    startActivity(isbnIntent);
                                    scanIsbnResult.setText("ISBN:" + content);
                                    finish();
                                } else {
                                    // Screenshot payloads are JSON with an SLPIC key holding an
                                    // image path. The image is loaded into the view, and the OK
                                    // button is shown so saveImage can download it.
                                    if (content.contains("SLPIC")) { // 如果是截图
                                        try {
                                            JSONObject jsonObject = new JSONObject(content);
                                            String pathString = (String) jsonObject.get("SLPIC");
                                            if (pathString != null && !pathString.equals("")) {
                                                captureImageview.setVisibility(View.VISIBLE);
                                                AppContext.bitmapManager.loadBitmap(pathString, captureImageview);
                                                imagePath = pathString;
                                                main_head_ok.setVisibility(View.VISIBLE);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // URL payloads are JSON with an SLURL key. The stock
                                        // browser component is tried first; when it does not
                                        // resolve, the component is cleared so any app that
                                        // handles the URL can open it.
                                        if (content.contains("SLURL")) { // 如果是网址
                                            try {
                                                JSONObject jsonObject = new JSONObject(content);
                                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse((String) jsonObject.get("SLURL")));
                                                it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                                if (getPackageManager().resolveActivity(it, 0) == null) it.setComponent(null); // 无系统浏览器时用其他浏览器
                                                startActivity(it);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (null != deviceidInfo && !StringUtils.isEmpty(deviceidInfo.getID())) {
                                            content = deviceidInfo.getID();
                                            Intent ebookDetailIntent = new Intent(CaptureActivity.this, EBookDetailActivity.class);
                                            ebookDetailIntent.putExtra("bookId", content);
                                            startActivity(ebookDetailIntent);
                                            scanIsbnResult.setText("书名:" + deviceidInfo.getTitle() + "\nisbn:" + deviceidInfo.getIsbn());
                                            scanIsbnResult.setVisibility(View.VISIBLE);
                                        } else {
                                            scanIsbnResult.setText("扫描结果:" + content);
                                        }
                                    }
                                }
                                // The result text is made visible for every branch that reaches
                                // this point.
                                scanIsbnResult.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * 对焦
     */
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        // Each finished focus schedules the next one after one second, which keeps continuous
        // refocusing going while previewing is true.
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    /**
     * releaseCamera clears previewing before it nulls mCamera, and both run on the main thread, so
     * a run posted late never reaches a released camera.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        // Camera.open() opens the first back-facing camera; any exception, such as the camera
        // being in use, results in null.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * The null check makes repeated calls harmless. The preview view is removed so that it no
     * longer refers to the released camera.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release(); // release the camera for other applications
            mCamera = null;
            if (null != cameraPreview)
                cameraPreview.removeView(mPreview);
        }
    }

    /**
     * Users without a usable phone id and no login are sent to LoginActivity first. Otherwise the
     * text after the marker is turned into a signed detail URL. Example: "GEDE:abc" gives index 0
     * and substring(5) = "abc". An empty URL finishes the activity; a non-empty one starts loader
     * 1.
     */
    private void loadGeDeBookDetail(String url) {

        if (appContextDeviceId == null || (appContextDeviceId.trim().equals("null") && !appContext.isLogin())) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            // Request code 200; onActivityResult only calls super, so coming back from login does
            // not continue the scan here.
            startActivityForResult(loginIntent, 200);
        } else {
            int index = url.indexOf(GEDE);
            String geDeUrl = url.substring(index + 5);
            String newUrl = getDetailUrl(geDeUrl);
            if (StringUtils.isEmpty(newUrl)) {
                finish();
            } else {
                Bundle data = new Bundle();
                data.putString("url", newUrl);
                // The URL travels in the loader's bundle; if loader 1 already exists, initLoader
                // reuses it instead of starting a new one.
                mLoaderManager.initLoader(1, data, this);
            }
        }
    }

    private String getDetailUrl(String link) {
        try {
            link = URLDecoder.decode(link, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // With no "/" at all, lastIndexOf gives -1, so start becomes 0 and the id is taken from
        // the beginning of the link.
        int start = link.lastIndexOf("/") + 1;
        int end = link.indexOf(".h");
        String id = "";
        if (start > -1 && end > start) {
            id = link.substring(start, end);
        }
        String s;
        if (StringUtils.isEmpty(id)) {
            s = "";
        } else {
            // The current time in milliseconds is joined to the id, so every call produces a
            // different key.
            String dateString = String.valueOf(System.currentTimeMillis());
            L.d("Capture", "date == " + dateString + " , " + new Date(System.currentTimeMillis()));
            if (StringUtils.isEmpty(dateString)) {
                s = "";
            } else {
                try {
                    String secretString = encryptDES_Base64(new StringBuilder(String.valueOf(id)).append("&").append(dateString).toString(),
                            "YOUR_KEY");
                    if (StringUtils.isEmpty(secretString)) {
                        s = "";
                    } else {
                        // Base64.DEFAULT output can contain '+', '/', '=' and line breaks, so it
                        // is URL-encoded before being put in the query string.
                        secretString = URLEncoder.encode(secretString, "utf-8");
                        String params = "?key=";
                        if (link.contains("m=") || link.contains("c=")) {
                            params = "&key=";
                        }
                        // A scheme is prefixed here, so the decoded link is expected to start with
                        // the host.
                        s = "http://" + link + params + secretString;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    s = "";
                }
            }
        }
        return s;
    }

    /**
     * 使用DES/CBC/PKCS5Padding加密算法加密字符串，并返回base64字符串
     */
    public static String encryptDES_Base64(String encryptString, String encryptKey) {
        // Passing a null IV makes getBytesDES use its built-in default IV.
        return encryptDES_Base64(encryptString, encryptKey, null);
    }

    /**
     * 使用DES/CBC/PKCS5Padding加密算法加密字符串，并返回base64字符串
     */
    public static String encryptDES_Base64(String encryptString, String encryptKey, byte[] iv) {
        // String.getBytes() uses the platform default charset, which is UTF-8 on Android. The
        // method returns null when the cipher step fails.
        byte[] encryptedData = getBytesDES(Cipher.ENCRYPT_MODE, encryptString.getBytes(),
                encryptKey, iv);
        return null != encryptedData ? Base64.encodeToString(encryptedData, Base64.DEFAULT) : null;
    }

    /**
     * 使用DES/CBC/PKCS5Padding加密或者解密
     */
    private static byte[] getBytesDES(int mode, byte[] encryptData, String encryptKey, byte[] iv) {
        // DES in CBC mode needs an 8-byte IV; a fixed one is used when the caller gives none.
        byte[] bs = null == iv ? new byte[] {
                0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08
        } : iv;
        IvParameterSpec zeroIv = new IvParameterSpec(bs);
        // The key is the raw bytes of the key string. A key that DES rejects fails in init, that
        // failure is caught below, and the method returns null.
        SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "DES");
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, key, zeroIv);
            // Encrypts or decrypts in one call, with PKCS5 padding up to a whole 8-byte block.
            return cipher.doFinal(encryptData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void downloadPic(String path) {
    }

    /**
     * Created in onCreate and read on every frame by previewCb.
     */
    ImageScanner scanner;

    static {
        // Loads the native iconv library once, when the class is initialized, before onCreate
        // builds the ImageScanner.
        System.loadLibrary("iconv");
    }

    /**
     * 请求图书馆信息
     */
    private void loadLibraryInfo() {
        // Shows the loading overlay; mHandler's HANDLER_TYPE_GET_LIBRARY branch hides it again.
        progressBarLayout.setVisibility(View.VISIBLE);
        progressTipsText.setText("加载数据中");
        UIHelper.operateGetLibrary(appContext, UID, mHandler);
    }

    /**
     * 从扫描内容的第三行解析UID
     */
    private String parseUID(String content) {
        // Takes the text after the first colon on the third line. Example: "a\nb\nUID: 42" gives
        // "42". With fewer than three lines, or no colon on that line, the result is "".
        String[] lines = content.split("\\n");
        String thirdLine = "";
        if (lines.length > 2) {
            thirdLine = lines[2];
        }

        String[] parts = thirdLine.split(":");

        String uid = "";

        if (parts.length > 1) {
            uid = parts[1];
        }

        uid = uid.trim();

        Log.i(TAG, "------- UID=" + uid);

        return uid;
    }

    private void showLoginTips() {
        // The dialog cannot be cancelled by back or outside taps; only its two buttons close it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        // The custom layout is set after show(), once the dialog's window has been created, so it
        // replaces the stock content.
        dialogWindow.setContentView(R.layout.alert_dialog_layout);

        if (display != null) {  
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();  
            // Leaves 60 pixels of margin. Example: on a 720-pixel-wide display the dialog is 660
            // pixels wide.
            lp.width = display.getWidth() - 60;
            alertDialog.getWindow().setAttributes(lp);  
        } 
        
        TextView titleTv = (TextView) dialogWindow.findViewById(R.id.title);
        TextView messageTv = (TextView) dialogWindow.findViewById(R.id.message);
        
        titleTv.setText("请先登录");
        messageTv.setText("大屏登录之前需先登录客户端");
        Button ok = (Button) dialogWindow.findViewById(R.id.btn1);
        ok.setText("登 录");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent loginIntent = new Intent(CaptureActivity.this, LoginActivity.class);
                // afterLoginTo 2 and type "visible" are read by LoginActivity.
                loginIntent.putExtra("afterLoginTo", 2);
                loginIntent.putExtra("type", "visible");
                CaptureActivity.this.startActivity(loginIntent);
            }
        });
        Button cancel = (Button) dialogWindow.findViewById(R.id.btn2);
        cancel.setText("取 消");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel and back both close the scanner; the OK button is visible only after a screenshot
        // has loaded.
        switch (v.getId()) {
            case R.id.cancel_btn:
            case R.id.main_head_back:
                finish();
                break;
            case R.id.main_head_ok:
                saveImage();
                break;
        }
    }

    private void saveImage() {
        final String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        // Created on the UI thread, so the toasts triggered from the worker thread are shown on
        // the main thread.
        Handler handlerDownload = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Toast.makeText(CaptureActivity.this,
                                "File has saved in SD card:" + parentPath,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        Toast.makeText(CaptureActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

            }

        };

        // Downloads on a background thread into the backup file, copies that file to the final
        // name, and reports 1 for success or 0 for any exception. An empty imagePath makes new URL
        // throw, which reports 0.
        new Thread(new Runnable() {

            @Override
            public void run() {

                InputStream is = null;
                OutputStream os = null;
                File fileCopy = null;
                try {
                    URL url = new URL(imagePath);

                    is = url.openStream();
                    new File(parentPath).mkdirs();
                    fileCopy = new File(parentPath + "/" + fileName + "backup");
                    os = new FileOutputStream(fileCopy);
                    byte[] buff = new byte[1024];
                    int hasRead = -1;
                    // read returns -1 at the end of the stream, which stops the loop.
                    while ((hasRead = is.read(buff)) > 0) {
                        os.write(buff, 0, hasRead);
                    }
                    FileInputStream fin = new FileInputStream(parentPath + "/" + fileName + "backup");
                    // The backup's size is taken from available() and read in a single call before
                    // being written to the final file.
                    int length = fin.available();
                    byte[] buffer = new byte[length];
                    fin.read(buffer);
                    fin.close();
                    File f = new File(parentPath + "/" + fileName);
                    OutputStream of = new FileOutputStream(f);
                    of.write(buffer, 0, length);
                    of.close();
                    Message msg = handlerDownload.obtainMessage(1);
                    handlerDownload.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handlerDownload.sendEmptyMessage(0);
                } finally {
                    // The backup file is deleted in every case, so only the final copy remains
                    // after a success.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                        if (fileCopy != null) {
                            fileCopy.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }


    @Override
    public Loader<String> onCreateLoader(int id, final Bundle data) {
        // Shows the loading overlay; onLoadFinished hides it again.
        progressBarLayout.setVisibility(View.VISIBLE);
        AsyncTaskLoader<String> loader = new AsyncTaskLoader<String>(this) {
            @Override
            public String loadInBackground() {
                String url = data.getString("url");
                // Runs off the main thread; the URL comes from the bundle built in
                // loadGeDeBookDetail.
                return HttpUpDownUtil.downWithGetMethod(url, null, null);
            }

            @Override
            protected void onStartLoading() {
                // AsyncTaskLoader does not start loading by itself, so forceLoad is needed to run
                // loadInBackground.
                forceLoad();
            }
        };
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String response) {
        progressBarLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(response)) {
            PdzxInfo eBookInfo = new PdzxInfo();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing result field counts as 0, so that reply is ignored.
                int result = jsonObject.optInt("result", 0);
                if (result == 1) {
                    JSONObject json = jsonObject.getJSONObject("msg");

                    eBookInfo.setAuthor(json.optString("author"));
                    eBookInfo.setTitle(json.optString("title"));
                    eBookInfo.setCover(json.optString("cover"));
                    eBookInfo.setDate(json.optString("pubTime"));
                    eBookInfo.setPublisher(json.optString("publish"));
                    eBookInfo.setId(json.optString("bookNum"));
                    eBookInfo.setIsbn(json.optString("bookNum"));
                    eBookInfo.setPathUrl(json.optString("path"));
                    eBookInfo.setPlace(json.optString("summary"));

                    addToBookShelf(eBookInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        finish(); // 无论如何都需要退出
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * Users without a usable phone id and no login go to LoginActivity, carrying the book and
     * device id. Otherwise the book is cached under the login username, or under this phone's id
     * when no one is logged in. A title that is already on that list is rejected with a toast.
     */
    private void addToBookShelf(PdzxInfo eBookInfo) {
        if (appContextDeviceId == null || (appContextDeviceId.trim().equals("null") && !appContext.isLogin())) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("type", "visible");
            loginIntent.putExtra("fromTo", "ebook");
            loginIntent.putExtra("deviceid", deviceid);
            loginIntent.putExtra("ebookInfo", eBookInfo);
            // Request code 200; the login screen receives the book in "ebookInfo" to act on after
            // logging in.
            startActivityForResult(loginIntent, 200);
        } else {
            if (eBookInfo != null) {
                if (appContext.isLogin()) {
                    String cardId = appContext.getProperty("lastcache_loginusername");
                    List<PdzxInfo> list = appContext.getPdzxBookInfos(cardId);
                    for (PdzxInfo eBook : list) {
                        if (eBook.getTitle().equals(eBookInfo.getTitle())) {
                            Toast.makeText(this, "请勿重复添加", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    appContext.cachePdzxBook(eBookInfo, cardId);
                    Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();

                } else {
                    if ((appContextDeviceId == null && appContextDeviceId.trim().equals("null")) || StringUtils.isEmpty(appContextDeviceId)) {
                        return;
                    }
                    // Without a login, the shelf list is keyed by this phone's id instead of the
                    // card id.
                    List<PdzxInfo> list = appContext.getPdzxBookInfos(appContextDeviceId);
                    for (PdzxInfo eBook : list) {
                        if (eBook.getTitle().equals(eBookInfo.getTitle())) {
                            Toast.makeText(this, "请勿重复添加", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    appContext.cachePdzxBook(eBookInfo, appContextDeviceId);
                    Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
