/*
 * Shows one book's detail screen and drives reading, shelving, caching and removal for three kinds
 * of book: ids containing "epub", PdzxInfo objects, and page-image books. initIntent runs on every
 * resume. It reads the launching intent and fills the views through showDetail. When online, it
 * searches the book by id, then fetches page count, NO and ISBN, then a key, from which
 * preparePageUrl builds one URL per page in contentPaths. Page-image books are cached by
 * batchDownload, which fetches one missing page at a time on a shared single-thread executor, each
 * finished task starting the next. Epub and pdzx files go through EpubDownloadService, whose
 * progress arrives in the overridden onDownload and onDecode hooks. Server replies for search, add
 * and remove all return through mHandler.
 */
package com.garvolix.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cx.gdsdk.GdSdkLib;
import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.garvolix.ireader.webservice.WebserviceHelper;
import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.BookKey;
import com.garvolix.reader.bean.DownloadLog;
import com.garvolix.reader.bean.EBookInfo;
import com.garvolix.reader.bean.EBookInfoResult;
import com.garvolix.reader.bean.PdzxInfo;
import com.garvolix.reader.bean.ResId;
import com.garvolix.reader.bean.ResponseResult;
import com.garvolix.reader.download.DownloadTask;
import com.garvolix.reader.download.DownloadTaskListener;
import com.garvolix.reader.epub.EpubActivity;
import com.garvolix.reader.epub.EpubDownloadService;
import com.garvolix.reader.online.ReadingActivity;
import com.garvolix.reader.util.FileNameHelper;
import com.garvolix.reader.util.MD5;
import com.garvolix.reader.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends EpubActivity so the download and decode hooks near the end receive EpubDownloadService
 * events, and acts as the single click listener for the back button, read, outline-download and
 * trash buttons registered in initHeadBar and initBody.
 */
public class EBookDetailActivity extends EpubActivity implements View.OnClickListener {
    /**
     * Prefix of the app property named KEY + ISBN. showProgress and showPdzxProgress set it to
     * "true" once caching completes. Abandoning, interrupting or removing sets it to "false".
     * checkDownloadStatus treats a book as cached only when it is "true" and the ISBN folder
     * exists.
     */
    private static final String KEY = "SHR";
    private static final String TAG = EBookDetailActivity.class.getSimpleName();
    public final static String CONTENT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SHLReader/";

    /**
     * Static, so every instance of this screen shares one worker thread. Page tasks from any
     * detail screen therefore run strictly one after another in submission order.
     */
    private static Executor pool = Executors.newSingleThreadExecutor();
    private static String parentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SHLReader";
    private static String apkName = "EpubReader.apk";

    private ImageButton mainHeadBackBtn;
    private TextView mainHeadTitle;

    private ImageView detailBookPic;
    private TextView detailBookAuthor, detailBookType, detailBookDetail, detailBookPages;
    private Button detailBookRead;
    private Button detailBookOutLineDownload;
    private ProgressBar bookPageLoadProgressbar;
    private ProgressBar downloadProgress;
    private LinearLayout progressBarBgLayout;
    private FrameLayout progressBarLayout;
    private TextView progressTipsText;

    private EBookInfo eBookInfo;

    private AppContext appContext;
    private WindowManager windowManager;
    private Display display;

    /**
     * Read from the "fromType" extra, defaulting to POSTER. POSTER turns the outline button into
     * an add-to-shelf action. REMOVE turns it into a cache action and shows the trash button when
     * logged in.
     */
    private int fromType = FROM_TYPE_POSTER;
    static final int FROM_TYPE_POSTER = 0x00;
    static final int FROM_TYPE_REMOVE = 0x01;
    private String bookId;
    /**
     * Taken from the launching intent and only forwarded to LoginActivity. appContextDeviceId is
     * computed locally and is what gates reading and shelving.
     */
    private String deviceid = "";
    private String appContextDeviceId;

    private AlertDialog alertDialog;
    private Button trashRemoveBtn;
    private LinearLayout progressBarLoadLayout;
    /**
     * Label shown whenever a book is not, or no longer, cached. Reused after a removal or an
     * abandoned download so the button invites caching again.
     */
    private final String offLineCache = "离线缓存";

    private LinearLayout detail_book_type_ll;
    private LinearLayout detail_book_pages_ll;
    private LinearLayout detail_book_space_ll;
    private TextView detail_book_space;

    /**
     * Parsed from the digits after the last underscore of an epub bookId and always treated as
     * kilobytes. It feeds the size row, the download confirmation and the progress text.
     */
    private long totalCapacity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_detail_layout);
        appContext = (AppContext) getApplication();
        windowManager = this.getWindowManager();
        display = windowManager.getDefaultDisplay();
        // Starts the page counter at zero before any batch, because showProgress divides the
        // incremented counter by totalPages.
        downloadedPages = 0;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume rather than in onCreate, so labels that depend on login or cache
        // state are recomputed after returning from LoginActivity or the reader.
        initIntent();
        // Runs after initIntent, so a magazine redirect that calls finish still clears the folder.
        deleteFiles();
    }

    /**
     * Deletes every file ending in ".epub" from the service's epubs folder. Other files are left
     * alone. A missing folder or a null listing does nothing. Decoded books opened through
     * readBook live in that folder via getEpubFullPath, so each resume clears the copies left by
     * the previous read.
     */
    private void deleteFiles() {
        File inputFolder = new File(EpubDownloadService.getEpubsPath());
        if (inputFolder.exists()) {
            File files[] = inputFolder.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".epub");
                }
            });
            if (files != null && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Order matters: button labels depend on fromType and login first; bookId comes from the data
     * string or the "bookId" extra; then the extra EBookInfo is shown; then an online search may
     * replace it. An epub bookId finally switches the info rows to show size instead of type and
     * pages.
     */
    private void initIntent() {
        Intent intent = getIntent();
        appContextDeviceId = StringUtils.getDeviceId(this);
        fromType = intent.getIntExtra("fromType", FROM_TYPE_POSTER);
        deviceid = intent.getStringExtra("deviceid");
        switch (fromType) {
            case FROM_TYPE_POSTER:
                detailBookOutLineDownload.setText("放入书架");
                break;
            case FROM_TYPE_REMOVE:
                if (appContext.isLogin()) {
                    detailBookOutLineDownload.setText("检查中");
                    trashRemoveBtn.setVisibility(View.VISIBLE);
                } else {
                    detailBookOutLineDownload.setVisibility(View.GONE);
                    trashRemoveBtn.setVisibility(View.GONE);
                }
                break;
        }
        String fromIreader = intent.getDataString();
        if (fromIreader != null) {
            System.out.println("fromIreader------" + fromIreader);
            // A data string ending in "book=abc" splits into two parts, and the second, "abc",
            // becomes bookId. If "book=" occurs twice the split yields three parts and bookId
            // keeps its earlier value.
            if (fromIreader.contains("book=")) {
                System.out.println("contains----" + fromIreader);
                String[] splits = fromIreader.split("book=");
                System.out.println("size----" + splits.length);
                if (splits.length == 2) {
                    bookId = splits[1];
                }
            } else if (fromIreader.contains("magazine=")) {
                String[] splits = fromIreader.split("magazine=");
                System.out.println("size----" + splits.length);
                if (splits.length == 2) {
                    Intent intentMagazine = new Intent();
                    intentMagazine.setClass(this, MagDetailActivity.class);
                    intentMagazine.putExtra("magId", splits[1]);
                    startActivity(intentMagazine);
                    finish();
                    return;
                }
            }
        } else {
            bookId = intent.getStringExtra("bookId");
        }
        System.out.println("fromIreader----" + fromIreader);
        // Null when launched from a data link. showDetail then does nothing, and the search reply
        // in mHandler supplies the book later.
        eBookInfo = (EBookInfo) intent.getSerializableExtra("ebookInfo");
        showDetail(eBookInfo);
        // Pdzx books skip the search because their full info comes in the extra. The page-count
        // spinner is hidden at once here, and getBookDetails hides it again when its reply
        // arrives.
        if (appContext.isNetworkConnected() && (eBookInfo == null || !(eBookInfo instanceof PdzxInfo))) {
            loadBookDetail();
            bookPageLoadProgressbar.setVisibility(View.GONE);
        }

        if (eBookInfo != null && eBookInfo instanceof PdzxInfo) {
            detail_book_type_ll.setVisibility(View.GONE);
            detail_book_pages_ll.setVisibility(View.GONE);
            detail_book_space_ll.setVisibility(View.GONE);
        }
        // epub 图书：显示大小，不显示页数和类型
        if (bookId != null && bookId.contains("epub")) {
            detail_book_type_ll.setVisibility(View.GONE);
            detail_book_pages_ll.setVisibility(View.GONE);
            detail_book_space_ll.setVisibility(View.VISIBLE);
            try {
                // For an id ending "_2048", the substring is "2048", so totalCapacity is 2048 and
                // the row shows "2.00MB" (2048 / 1024.0). An id ending "_512" shows "512KB". A
                // non-numeric tail, or an id with no underscore (lastIndexOf gives -1, so the
                // whole id is parsed), falls back to 0 and shows "0KB".
                totalCapacity = Long.parseLong(bookId.substring(bookId.lastIndexOf("_") + 1));
            } catch (NumberFormatException e) {
                totalCapacity = 0;
            }
            if (totalCapacity < 1024) {
                detail_book_space.setText(totalCapacity + "KB");
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                detail_book_space.setText( df.format(totalCapacity / 1024.0) + "MB");
            }
        }
    }

    /**
     * Sends nothing for an empty bookId. Otherwise it shows the loading overlay until mHandler
     * handles the HANDLER_TYPE_EBOOK_SEARCH reply for LISTVIEW_ACTION_INIT, which hides it.
     */
    private void loadBookDetail() {
        if (!StringUtils.isEmpty(bookId)) {
            progressBarLayout.setVisibility(View.VISIBLE);
            UIHelper.operateEBookSearch(appContext, getResType(bookId), bookId, 1, 0, AppConstant.LISTVIEW_ACTION_INIT, mHandler);
        }
    }

    /**
     * The search type is "epub#" for any id containing "epub" and "resid" for everything else. The
     * same containment test decides the epub branch throughout this class.
     */
    private String getResType(String book_Id) {
        return book_Id.contains("epub") ? "epub#" : "resid";
    }

    private void initView() {
        this.initHeadBar();
        this.initBody();
    }

    private void initHeadBar() {
        this.mainHeadBackBtn = (ImageButton) this.findViewById(R.id.main_head_back);
        this.mainHeadTitle = (TextView) this.findViewById(R.id.main_head_title);
        this.mainHeadTitle.setText("详情");
        this.mainHeadBackBtn.setOnClickListener(this);
        this.progressBarLayout = (FrameLayout) this.findViewById(R.id.progress_bar_layout);
        this.progressBarBgLayout = (LinearLayout) this.findViewById(R.id.progress_bar_bg_layout);
        this.progressBarBgLayout.getBackground().setAlpha(30);
        this.progressBarLoadLayout = (LinearLayout) this.findViewById(R.id.progress_bar_load_layout);
        this.progressBarBgLayout.setBackgroundColor(this.getResources().getColor(R.color.gray));
        // Giving the overlay background a click listener makes it clickable, so taps on the
        // overlay are consumed instead of reaching the buttons beneath. onClick has no case for
        // it, so such taps do nothing.
        this.progressBarBgLayout.setOnClickListener(this);
        this.progressTipsText = (TextView) this.findViewById(R.id.progress_tips_text);
        this.progressTipsText.setText("获取数据中");

    }

    private void initBody() {
        this.detailBookPic = (ImageView) findViewById(R.id.detail_book_pic);
        this.detailBookAuthor = (TextView) findViewById(R.id.detail_book_author);
        this.detailBookType = (TextView) findViewById(R.id.detail_book_type);
        this.detailBookDetail = (TextView) findViewById(R.id.detail_book_detail);
        this.detailBookPages = (TextView) findViewById(R.id.detail_book_pages);
        this.bookPageLoadProgressbar = (ProgressBar) findViewById(R.id.book_page_load_progressbar);
        this.detailBookRead = (Button) findViewById(R.id.detail_book_read);
        this.detailBookOutLineDownload = (Button) findViewById(R.id.detail_book_outline_download);
        this.trashRemoveBtn = (Button) findViewById(R.id.trash_remove_btn);
        this.detailBookRead.setOnClickListener(this);
        this.detailBookOutLineDownload.setOnClickListener(this);
        this.trashRemoveBtn.setOnClickListener(this);
        this.downloadProgress = (ProgressBar) findViewById(R.id.detail_book_download_progress);
        this.detail_book_type_ll = (LinearLayout) findViewById(R.id.detail_book_type_ll);
        this.detail_book_pages_ll = (LinearLayout) findViewById(R.id.detail_book_pages_ll);
        this.detail_book_space_ll = (LinearLayout) findViewById(R.id.detail_book_space_ll);
        this.detail_book_space = (TextView) findViewById(R.id.detail_book_space);
    }

    /**
     * May run twice per screen: once with the intent's info and again with the first search
     * result. In REMOVE mode it refreshes the cache label for the book's kind; otherwise it calls
     * loadPages. Online non-pdzx books then fetch page details, which lead on to the key and the
     * page URLs.
     */
    private void showDetail(EBookInfo eBookInfo) {
        if (eBookInfo != null) {
            if (!StringUtils.isEmpty(eBookInfo.getCover())) {
                AppContext.bitmapManager.loadBitmap(eBookInfo.getCover(), this.detailBookPic);
            }
            this.mainHeadTitle.setText(eBookInfo.getTitle());
            this.detailBookAuthor.setText(eBookInfo.getAuthor());
            this.detailBookType.setText(eBookInfo.getClassa());
            this.detailBookDetail.setText(eBookInfo.getPlace());
            if (fromType == FROM_TYPE_REMOVE) {
                String epubName = eBookInfo.getId();
                if (epubName.contains("epub")) {
                    checkZipStatus(epubName);
                } else if (eBookInfo instanceof PdzxInfo) {
                    checkPdzxStatus(eBookInfo.getId());
                } else {
                    checkDownloadStatus();
                }
            } else {
                loadPages(eBookInfo.getIsbn(), eBookInfo.getId());
            }
            if (appContext.isNetworkConnected() && !(eBookInfo instanceof PdzxInfo)) {
                getBookDetails();
            }
        }
    }

    /**
     * Sets the label from whether the pdzx file exists and shows the small bar while the service
     * reports this name as still downloading. checkZipStatus below works the same way on the epub
     * zip path.
     */
    private void checkPdzxStatus(String epubName) {
        File zipFile = new File(EpubDownloadService.getPdzxFullPath(epubName));
        if (zipFile.exists()) {
            detailBookOutLineDownload.setText("已缓存");
        } else {
            detailBookOutLineDownload.setText("离线缓存");
        }
        if (EpubDownloadService.isStillDownloading(epubName)) {
            downloadProgress.setVisibility(View.VISIBLE);
        } else {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private void checkZipStatus(String epubName) {
        File zipFile = new File(EpubDownloadService.getZipFullPath(epubName));
        if (zipFile.exists()) {
            detailBookOutLineDownload.setText("已缓存");
        } else {
            detailBookOutLineDownload.setText("离线缓存");
        }
        if (EpubDownloadService.isStillDownloading(epubName)) {
            downloadProgress.setVisibility(View.VISIBLE);
        } else {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private void loadPages(String isbn, String bookId) {
    }

    /**
     * A page-image book counts as cached only when the KEY + ISBN property is "true" and its ISBN
     * folder exists. In that case the page paths stored for this ISBN under the last login user
     * become contentPaths. The cache button is made unclickable and the page count shows the
     * number of stored paths.
     */
    private void checkDownloadStatus() {
        String cacheStatus = appContext.getProperty(KEY + eBookInfo.getIsbn());
        boolean dirCacheStatus = dirByIsbn(eBookInfo);
        if ("true".equals(cacheStatus) && dirCacheStatus) {
            String cardId = appContext.getProperty("lastcache_loginusername");
            String[] info = appContext.getEBookImgPath(eBookInfo.getIsbn(), cardId);
            if (info != null && info.length > 0) {
                detailBookOutLineDownload.setText("已缓存");
                detailBookOutLineDownload.setClickable(false);
                contentPaths = info;
                detailBookPages.setText(info.length + "页");
            } else {
                detailBookPages.setText("加载数据失败");
                if (appContext.isNetworkConnected()) {
                    loadPages(eBookInfo.getIsbn(), eBookInfo.getId());
                } else {
                    trashRemoveBtn.setVisibility(View.INVISIBLE);
                }
                detailBookOutLineDownload.setText(offLineCache);
            }
            bookPageLoadProgressbar.setVisibility(View.GONE);
        } else {
            loadPages(eBookInfo.getIsbn(), eBookInfo.getId());
            detailBookOutLineDownload.setText(offLineCache);
        }
    }

    /**
     * Returns false whenever UIHelper reports no mounted card. It only checks that the folder
     * named after the ISBN exists, not what it contains.
     */
    public static boolean dirByIsbn(EBookInfo eBookInfo) {
        boolean cacheExists = false;
        if (UIHelper.checkSDCardMounted()) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            File shlReaderCacheDirFile = new File(sdCardDir.getAbsoluteFile() + "/SHLReader/" + eBookInfo.getIsbn());
            if (shlReaderCacheDirFile.exists()) {
                cacheExists = true;
            }
        }
        return cacheExists;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the super call so an interrupted page download is marked unfinished even as
        // the screen closes.
        finishAllTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_book_read: {
                // Reading is allowed when a device id exists and is not the literal text "null",
                // or when the user is logged in. For example, with device id "null" and no login,
                // the user goes to LoginActivity for request 200, and onActivityResult handles the
                // return.
                if (appContextDeviceId != null && (!appContextDeviceId.trim().equals("null") || appContext.isLogin())) {
                    // Epub reading needs a login. An existing zip goes straight to the service. A
                    // download in progress only shows a toast. Otherwise the user confirms the
                    // size first, formatted as in initIntent: 3072 KB reads "3.00MB".
                    if (eBookInfo.getId().contains("epub")) {
                        if (appContext.isLogin()) {
                            final String bookName = eBookInfo.getId();
                            File file = new File(EpubDownloadService.getZipFullPath(bookName));
                            if (!file.exists()) {
                                if (EpubDownloadService.isStillDownloading(bookName)) {
                                    Toast.makeText(EBookDetailActivity.this, "该书正在下载", Toast.LENGTH_SHORT).show();
                                } else {
                                    String capacity;
                                    if (totalCapacity < 1024) {
                                        capacity = totalCapacity + "KB";
                                    } else {
                                        DecimalFormat df = new DecimalFormat("0.00");
                                        capacity = df.format(totalCapacity / 1024.0) + "MB";
                                    }
                                    // The left button only dismisses; the right button, labelled
                                    // yes here, is the one dialogDialerYesNo wires to
                                    // clickConfirm.
                                    EBookDetailActivity.this.dialogDialerYesNo(this, "本书大小为" + capacity + ",是否继续", "否", getResources().getColor(R.color.blue), "是", getResources().getColor(R.color.blue), new IDialog() {
                                        @Override
                                        public void clickConfirm() {
                                            startEpubService(bookName);
                                        }
                                    });
                                }
                            } else {
                                startEpubService(bookName);
                            }
                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.putExtra("fromTo", "epub");
                            startActivity(intent);
                        }
                    } else if (eBookInfo instanceof PdzxInfo) {
                        final PdzxInfo pdzxInfo = (PdzxInfo) eBookInfo;
                        if (appContext.isLogin()) {
                            final String bookName = eBookInfo.getId();
                            File file = new File(EpubDownloadService.getPdzxFullPath(bookName));
                            if (!file.exists()) {
                                if (EpubDownloadService.isStillDownloading(bookName)) {
                                    Toast.makeText(EBookDetailActivity.this, "该书正在下载", Toast.LENGTH_SHORT).show();
                                } else {
                                    EBookDetailActivity.this.dialogDialerYesNo(this, "本书尚未缓存,是否继续", "否", getResources().getColor(R.color.blue), "是", getResources().getColor(R.color.blue), new IDialog() {
                                        @Override
                                        public void clickConfirm() {
                                            startPdzxService(pdzxInfo);
                                        }
                                    });
                                }
                            } else {
                                parsePdzx(pdzxInfo);
                            }
                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.putExtra("fromTo", "epub");
                            startActivity(intent);
                        }
                    } else {
                        // Page-image books open only when contentPaths exists, filled either from
                        // the stored cache or by preparePageUrl. Before that the click does
                        // nothing. NO and ISBN come from the getBookDetails reply.
                        if (null != contentPaths && contentPaths.length > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("paths", contentPaths);
                            intent.putExtra("NO", NO);
                            intent.putExtra("ISBN", ISBN);
                            intent.setClass(this, ReadingActivity.class);
                            startActivity(intent);
                            // Opening the reader in REMOVE mode halts the batch: stopDownload
                            // makes the next batchDownload call start nothing. Unless the book is
                            // fully cached, the flag is reset to "false" and the button re-enabled
                            // so caching can be restarted later.
                            if (!stopDownload && fromType == FROM_TYPE_REMOVE) {
                                stopDownload = true;
                                downing = false;
                                String cacheStatus = appContext.getProperty(KEY + eBookInfo.getIsbn());
                                boolean dirCacheStatus = dirByIsbn(eBookInfo);
                                if (("true".equals(cacheStatus) && dirCacheStatus) || eBookInfo == null)
                                    break;
                                appContext.setProperty(KEY + eBookInfo.getIsbn(), "false");
                                detailBookOutLineDownload.setClickable(true);
                                detailBookOutLineDownload.setText(offLineCache);
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "visible");
                    intent.putExtra("fromTo", "ebook");
                    intent.putExtra("deviceid", deviceid);
                    intent.putExtra("ebookInfo", eBookInfo);
                    startActivityForResult(intent, 200);
                }
            }
            break;
            case R.id.detail_book_outline_download:
                switch (fromType) {
                    case FROM_TYPE_REMOVE:
                        // In REMOVE mode the outline button caches the book. Epub and pdzx go to
                        // the service; page-image books start a batch only when none is running.
                        if (null != eBookInfo) {
                            String epubName = eBookInfo.getId();
                            if (epubName.contains("epub")) {
                                cacheEpub(eBookInfo.getId());
                            } else if (eBookInfo instanceof PdzxInfo) {
                                cachePdzx((PdzxInfo) eBookInfo);
                            } else {
                                if (!downing) {
                                    stopDownload = false;
                                    // Starts a fresh batch: totalPages is the URL count and the
                                    // counter is reset. The book directory is derived from the
                                    // first URL's "/" segments, and batchDownload is called with
                                    // null so the scan starts at the first page.
                                    if (null != contentPaths && contentPaths.length > 0 && contentPaths[0] != null) {
                                        totalPages = contentPaths.length;
                                        downloadedPages = 0;
                                        String[] splits = contentPaths[0].split("/");
                                        if (splits.length > 1) {
                                            checkDir(FileNameHelper.getReadingBookDir(splits));
                                        }
                                        batchDownload(null, contentPaths);
                                        downloadProgress.setVisibility(View.VISIBLE);
                                        addDownloadLog();
                                    }
                                }
                            }
                        }
                        break;
                    case FROM_TYPE_POSTER:
                        // The same device-id or login gate as reading. Logged-in users add through
                        // the server with operateAddMyBook, and the reply arrives as
                        // HANDLER_TYPE_ADD_MYBOOKS in mHandler.
                        if (appContextDeviceId != null && (!appContextDeviceId.trim().equals("null") || appContext.isLogin())) {
                            if (null != eBookInfo) {
                                if (appContext.isLogin()) {
                                    progressBarBgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                                    progressBarLayout.setVisibility(View.VISIBLE);
                                    progressTipsText.setText("处理中");
                                    UIHelper.operateAddMyBook(appContext, eBookInfo.getResid(), mHandler);
                                } else {
                                    // Without a login the book is stored locally under the device
                                    // id. A title match with any already stored book aborts with a
                                    // duplicate toast, so two books with equal titles cannot both
                                    // be added.
                                    if (appContextDeviceId != null && !appContextDeviceId.trim().equals("null")) {
                                        if (StringUtils.isEmpty(appContextDeviceId))
                                            break;
                                        List<EBookInfo> list = appContext.getEBookInfos(appContextDeviceId);
                                        for (EBookInfo eBook : list) {
                                            if (eBook.getTitle().equals(eBookInfo.getTitle())) {
                                                Toast.makeText(this, "请勿重复添加", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }
                                        appContext.cacheEBook(eBookInfo, appContextDeviceId);
                                        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.putExtra("type", "visible");
                            intent.putExtra("fromTo", "ebook");
                            intent.putExtra("deviceid", deviceid);
                            intent.putExtra("ebookInfo", eBookInfo);
                            startActivityForResult(intent, 200);
                        }
                        break;
                }
                break;
            case R.id.trash_remove_btn:
                if (null != eBookInfo) {
                    // The tips dialog, not the click, starts the removal, and only after
                    // confirmation.
                    showRemoveTips();
                }
                break;
            case R.id.main_head_back: {
                this.finish();
                // Called after finish so an unfinished page batch is stopped and flagged before
                // the screen goes.
                finishAllTask();
            }
            break;
        }
    }

    /**
     * Converts the downloaded pdzx file into an epub at the path getEpubFullPath gives for the
     * same id, using GdSdkLib.pdzxParser, then opens that epub path with readBook once the call
     * returns.
     */
    private void parsePdzx(PdzxInfo pdzxInfo) {
        GdSdkLib sdkLib = new GdSdkLib();
        String inFile = EpubDownloadService.getPdzxFullPath(pdzxInfo.getId());
        String outFile = EpubDownloadService.getEpubFullPath(pdzxInfo.getId());
        sdkLib.pdzxParser(inFile, outFile);
        readBook(outFile);
    }

    /**
     * Guards against repeat requests: an existing zip or a running download only shows a toast,
     * and only otherwise is the service started. cachePdzx follows the same rule for the pdzx
     * path.
     */
    private void cacheEpub(String epubName) {
        File zipFile = new File(EpubDownloadService.getZipFullPath(epubName));
        if (zipFile.exists()) {
            Toast.makeText(EBookDetailActivity.this, "该书已下载", Toast.LENGTH_SHORT).show();
        } else {
            if (EpubDownloadService.isStillDownloading(epubName)) {
                Toast.makeText(EBookDetailActivity.this, "该书正在下载", Toast.LENGTH_SHORT).show();
            } else {
                startEpubService(epubName);
            }
        }
    }

    private void cachePdzx(PdzxInfo pdzxInfo) {
        File zipFile = new File(EpubDownloadService.getPdzxFullPath(pdzxInfo.getId()));
        if (zipFile.exists()) {
            Toast.makeText(EBookDetailActivity.this, "该书已下载", Toast.LENGTH_SHORT).show();
        } else {
            if (EpubDownloadService.isStillDownloading(pdzxInfo.getId())) {
                Toast.makeText(EBookDetailActivity.this, "该书正在下载", Toast.LENGTH_SHORT).show();
            } else {
                startPdzxService(pdzxInfo);
            }
        }
    }

    /**
     * Formats the current moment in the device's default zone as "yyyy-MM-dd HH:mm:ss" and turns
     * the single space into "T", giving the "yyyy-MM-ddTHH:mm:ss" form the log request carries.
     */
    private String getCurrentTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date).replace(" ", "T");
    }

    /**
     * 添加log
     */
    private void addDownloadLog() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String loginusername = appContext.getProperty("lastcache_loginusername");
        String password = appContext.getProperty("lastcache_loginpwd");
        if (appContext.isLogin()) {
            if (!StringUtils.isEmpty(loginusername) && !StringUtils.isEmpty(password)) {
                MD5 md5 = new MD5();
                final DownloadLog lg = new DownloadLog();
                lg.setUserName(loginusername);
                lg.setPassword(md5.GetMD5Code(password));
                lg.setISBN(eBookInfo.getIsbn());
                lg.setNO(0);
                lg.setDownLoadTime(getCurrentTime());
                lg.setVersion(packageInfo.versionName);
                WebserviceHelper.requestWebService("http://log.bookshop.example/StLogService.asmx", lg, "AddDownLoadLog", "AddDownLoadLogResult", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * Shows the overlay and sets stopDownload so any running page batch starts no further pages.
     * An epub's service download is cancelled before the server removal. Other books are removed
     * by resid and ISBN. Both replies arrive as HANDLER_TYPE_REMOVE_MYBOOKS.
     */
    private void doRemove() {
        progressBarBgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        progressBarLayout.setVisibility(View.VISIBLE);
        progressTipsText.setText("处理中");
        stopDownload = true;
        String epubName = eBookInfo.getId();
        if (epubName.contains("epub")) {
            EpubDownloadService.cancelDownload(eBookInfo.getId());
            UIHelper.operateRemoveEpubBook(appContext, eBookInfo.getResid(), epubName, mHandler);
        } else {
            UIHelper.operateRemoveMyBook(appContext, eBookInfo.getResid(), eBookInfo.getIsbn(), mHandler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is the code every login hand-off here uses, and 20000 is the result code
        // treated as success. The book is then added to the local shelf under the freshly read
        // device id, with the same empty-id and duplicate-title checks as the POSTER path.
        if (requestCode == 200 && resultCode == 20000) {
            appContextDeviceId = StringUtils.getDeviceId(this);
            if (StringUtils.isEmpty(appContextDeviceId)) return;
            List<EBookInfo> list = appContext.getEBookInfos(appContextDeviceId);
            for (EBookInfo eBook : list) {
                if (eBook.getTitle().equals(eBookInfo.getTitle())) {
                    Toast.makeText(EBookDetailActivity.this, "请勿重复添加", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            appContext.cacheEBook(eBookInfo, appContextDeviceId);
            Toast.makeText(EBookDetailActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
        }
    }

    private void showRemoveTips() {
        // Creates a dialog only when none is showing, so repeated taps cannot stack confirmations.
        // It cannot be cancelled by back or outside touch, so one of its two buttons must close
        // it.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.show();
            Window dialogWindow = alertDialog.getWindow();
            // The custom layout is set on the window after show(), so it replaces the content
            // AlertDialog installs when shown. The width is the display width minus 60 pixels:
            // 1020 on a 1080-pixel-wide display.
            dialogWindow.setContentView(R.layout.alert_dialog_layout);
            if (display != null) {
                WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                lp.width = display.getWidth() - 60;
                alertDialog.getWindow().setAttributes(lp);
            }
            TextView titleTv = (TextView) dialogWindow.findViewById(R.id.title);
            TextView messageTv = (TextView) dialogWindow.findViewById(R.id.message);
            titleTv.setText("提示");
            messageTv.setText("您确定要将书籍移除书架并清除该书籍的缓存吗?");
            Button ok = (Button) dialogWindow.findViewById(R.id.btn1);
            ok.setText("确 定");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    doRemove();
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
    }

    /**
     * Only finishDownload acts. It forgets the finished task, resumes the batch just after that
     * URL, then counts the page, so each completed page both starts the next and advances
     * progress.
     */
    private DownloadTaskListener downloadTaskListener = new DownloadTaskListener() {
        @Override
        public void preDownload() {

        }

        @Override
        public void updateProcess(DownloadTask completedTask) {
        }

        @Override
        public void finishDownload(DownloadTask completedTask) {
            finishTask(completedTask.getContentPath());
            batchDownload(completedTask.getContentPath(), contentPaths);
            showProgress();
        }

        @Override
        public void errorDownload(int code) {
        }
    };
    /**
     * Page-batch state. totalPages is fixed when a batch starts. downloadedPages counts pages
     * found on disk or finished. downing is true while a task is queued. stopDownload halts the
     * chain. contentPaths holds one URL per page for reading, downloading and storing. tasks maps
     * each URL to its active task.
     */
    private int totalPages = 0, downloadedPages = 0;
    private boolean downing = false, stopDownload = false;
    private String[] contentPaths = null;
    private Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    /**
     * Increments the counter before dividing, with integer arithmetic. With 7 pages the third
     * counted page gives 300 / 7 = 42%. At 100% the URL list is stored under the last login user,
     * the flag for this ISBN becomes "true" and the bar hides.
     */
    private void showProgress() {
        int progress = ++downloadedPages * 100 / totalPages;
        if (progress >= 100) {
            String cardId = appContext.getProperty("lastcache_loginusername");
            appContext.cacheEBookImgPath(cardId, eBookInfo.getIsbn(), contentPaths);
            detailBookOutLineDownload.setText("已缓存");
            downing = false;
            if (eBookInfo != null) {
                appContext.setProperty(KEY + eBookInfo.getIsbn(), "true");
            }
            downloadProgress.setVisibility(View.GONE);
        } else {
            // The counter still advances when no task is running, for example for pages already on
            // disk before the first download, but the label and bar are not updated then.
            if (!downing)
                return;
            detailBookOutLineDownload.setText(progress + "%");
            downloadProgress.setProgress(progress);
        }
    }

    private void finishTask(String contentPath) {
        if (tasks.get(contentPath) != null) {
            tasks.remove(contentPath);
        }
    }

    /**
     * Acts only in REMOVE mode. It halts the batch and, if a page was still being fetched, sets
     * the flag to "false" so checkDownloadStatus will not treat the partial folder as a cached
     * book.
     */
    private void finishAllTask() {
        if (fromType == FROM_TYPE_REMOVE) {
            stopDownload = true;
            if (downing) {
                appContext.setProperty(KEY + eBookInfo.getIsbn(), "false");
            }
            downing = false;
        }
    }

    /**
     * Synchronized with the task map. It registers a task under its URL, marks the batch as
     * running, disables the cache button and queues execution on the shared pool. The worker looks
     * the task up by URL when it runs.
     */
    private synchronized void startDownload(final String contentPath) {
        if (legalPath(contentPath)) {
            try {
                tasks.put(contentPath, new DownloadTask(getApplicationContext(), contentPath, downloadTaskListener));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            downing = true;
            detailBookOutLineDownload.setClickable(false);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    tasks.get(contentPath).execute();
                }
            });
        }
    }

    private synchronized void stopDownload(String contentPath) {
        if (legalPath(contentPath)) {
            if (tasks.get(contentPath) != null) {
                tasks.get(contentPath).onCancelled();
                tasks.remove(contentPath);
            }
        }
    }

    /**
     * Rejects null and empty URLs, so startDownload queues nothing for them.
     */
    private boolean legalPath(String contentPath) {
        return contentPath != null && contentPath.length() > 0;
    }

    /**
     * Scans the URLs in order, starting from the first when downloadPath is null, or else from the
     * one after downloadPath. Each page already on disk with non-zero length is counted through
     * showProgress. The first missing page is started, then the method returns. With pages A, B, C
     * where A exists: A counts, B starts; when B finishes, the scan resumes at C.
     */
    private void batchDownload(String downloadPath, String[] paths) {
        if (!stopDownload) {
            boolean readNext = false;
            String fileName;
            for (String path : paths) {
                if (downloadPath != null) {
                    if (downloadPath.equals(path)) {
                        readNext = true;
                        continue;
                    }
                } else {
                    readNext = true;
                }
                if (readNext) {
                    String[] splits = path.split("/");
                    if (splits.length > 1) {
                        fileName = FileNameHelper.getReadingBookContentName(splits);
                        System.out.println("fileName---" + fileName);
                        File file = new File(fileName);
                        if (!file.exists() || file.length() <= 0) {
                            this.startDownload(path);
                            return;
                        } else {
                            showProgress();
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the directory and any missing parents when absent, and returns the File either way.
     */
    private File checkDir(String dirname) {
        File file = new File(dirname);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Filled by the details and key replies. key stays empty until GetBookKey answers and is baked
     * into every page URL. NO and ISBN are passed on to ReadingActivity.
     */
    private int pageCount;
    private String key = "";
    /**
     * Kept as strings and parsed to int when building the key request: "2" is sent when the device
     * id is the literal "null", "1" otherwise.
     */
    static final String TYPE_ID_FOR_DEVICE = "1";
    static final String TYPE_ID_FOR_PC = "2";
    private int NO = 0;
    private String ISBN = "";

    /**
     * Requests a key only while none is held. The local BookKey named key shadows the field, which
     * is why the reply assigns through EBookDetailActivity.this. The user name is empty unless
     * logged in. A string reply stores the key and immediately builds the page URLs.
     */
    private void getKeyAndThenPreparePageUrl() {
        if (this.key == null || key.equals("")) {
            final BookKey key = new BookKey();
            key.setISBN(eBookInfo.getIsbn());
            key.setNO(NO);
            if (appContext.isLogin()) {
                String loginusername = appContext.getProperty("lastcache_loginusername");
                key.setUserName(loginusername);
            } else {
                key.setUserName("");
            }
            if (StringUtils.getDeviceId(this).equals("null")) {
                key.setTypeID(Integer.parseInt(TYPE_ID_FOR_PC));
            } else {
                key.setTypeID(Integer.parseInt(TYPE_ID_FOR_DEVICE));
            }
            WebserviceHelper.requestWebService(key, "GetBookKey", "GetBookKeyResult", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg != null && msg.obj != null && (msg.obj instanceof String)) {
                        EBookDetailActivity.this.key = (String) msg.obj;
                        Log.d(TAG, "key received");
                        preparePageUrl();
                    }
                }
            });
        }

    }

    /**
     * Requests details by resid. A string reply is parsed as JSON with integer "PageCount" and
     * "NO" and a string "ISBN". The page row shows the count and the spinner hides. The chain then
     * continues to the key request, and from there to the URL list. A malformed reply is only
     * printed.
     */
    private void getBookDetails() {
        ResId resIdInfo = new ResId();
        resIdInfo.setID(this.eBookInfo.getResid());
        WebserviceHelper.requestWebService(resIdInfo, "GetBookDetails", "GetBookDetailsResult", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg != null && msg.obj != null && (msg.obj instanceof String)) {
                    try {
                        System.out.println("book detail --->" + msg.obj);
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        pageCount = (Integer) jsonObject.get("PageCount");
                        NO = (Integer) jsonObject.get("NO");
                        ISBN = (String) jsonObject.get("ISBN");

                        detailBookPages.setText(pageCount + "页");
                        bookPageLoadProgressbar.setVisibility(View.GONE);
                        Log.d(TAG, "pageCount-->" + pageCount);
                        getKeyAndThenPreparePageUrl();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Leaves contentPaths untouched when pageCount is 0. Page numbers are 1-based while indices
     * start at 0: pageCount 3 fills indices 0, 1 and 2 with page=1, 2 and 3. Each URL uses the
     * current key and the ISBN from eBookInfo.
     */
    private void preparePageUrl() {
        if (pageCount > 0) {
            String isbn = this.eBookInfo.getIsbn();
            contentPaths = new String[pageCount];
            for (int i = 0; i < pageCount; i++) {
                contentPaths[i] = "http://page.bookshop.example/bookimages.aspx?siteid=22&no=0&width=700&key=" + key + "&isbn=" + isbn + "&page=" + (i + 1);
            }
        }
    }

    /**
     * The service receives the epub name under its own extra key. startPdzxService below passes
     * the whole PdzxInfo under the pdzx key instead.
     */
    private void startEpubService(String epubName) {
        Intent serviceIntent = new Intent(this, EpubDownloadService.class);
        serviceIntent.putExtra(EpubDownloadService.getKeyOfBookName(), epubName);
        startService(serviceIntent);
    }

    private void startPdzxService(PdzxInfo pdzxInfo) {
        Intent serviceIntent = new Intent(this, EpubDownloadService.class);
        serviceIntent.putExtra(EpubDownloadService.getKeyOfPdzx(), pdzxInfo);
        startService(serviceIntent);
    }

    @Override
    protected void onDownloadStart(String epubName) {
        if (isCurrentBook(epubName)) {
            Log.d(TAG, "onDownloadStart");
            if (fromType == FROM_TYPE_REMOVE) {
                downloadProgress.setVisibility(View.VISIBLE);
            } else {
                progressBarLayout.setVisibility(View.VISIBLE);
                progressTipsText.setText("");
            }
        }
    }

    @Override
    protected void onDownloadSuccess(String epubName) {
        // Pdzx events carry the id with "pdzx_" prepended. Five characters are stripped, so
        // "pdzx_abc" becomes "abc". This branch refreshes the pdzx label without the current-book
        // check used for epubs.
        if (epubName.startsWith("pdzx_")) {
            epubName = epubName.substring(5);
            progressBarLayout.setVisibility(View.GONE);
            checkPdzxStatus(epubName);
            return;
        }

        if (isCurrentBook(epubName)) {
            progressBarLayout.setVisibility(View.GONE);
            // In REMOVE mode only the cached label is refreshed. Otherwise the same name is sent
            // to the service again, as the read button does once the zip exists.
            if (fromType == FROM_TYPE_REMOVE) {
                checkZipStatus(epubName);
            } else {
                startEpubService(epubName);
            }
        }
    }

    @Override
    protected void onDownloadProcess(String epubName, int process) {
        if (epubName.startsWith("pdzx_")) {
            epubName = epubName.substring(5);
            if (isCurrentBook(epubName)) {
                showPdzxProgress(process);
            }
            return;
        }

        // totalCapacity is in KB. With 2048 KB at 50%, the done part is 1024 KB, which reaches the
        // MB branch: 1024 / 1024.0 = "1.00MB". The text reads "50%(1.00MB/2.00MB)". Below 1024 KB
        // whole kilobytes are shown, truncated by the long cast.
        if (isCurrentBook(epubName)) {
            DecimalFormat df = new DecimalFormat("0.00");
            String total;
            if (totalCapacity < 1024) {
                total = totalCapacity + "KB";
            } else {
                total = df.format(totalCapacity / 1024.0) + "MB";
            }
            String downloaded;
            if ((long) (totalCapacity * process/100.0) < 1024) {
                downloaded = (long) (totalCapacity * process/100.0) + "KB";
            } else {
                double temp = (totalCapacity * process/100.0)/1024.0;
                if (temp > totalCapacity) {
                    temp = totalCapacity;
                }
                downloaded = df.format(temp) + "MB";

            }
            progressTipsText.setText(process + "%" + "(" + downloaded + "/" + total + ")");
        }

    }

    @Override
    protected void onDownloadFail(String epubName) {
        // Clears both progress indicators so a failed book can be retried from the same buttons.
        if (isCurrentBook(epubName)) {
            Log.d(TAG, "onDownloadFail");
            downloadProgress.setVisibility(View.GONE);
            progressBarLayout.setVisibility(View.GONE);
            Toast.makeText(EBookDetailActivity.this, "图书下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDecodeStart(String epubName) {
        if (isCurrentBook(epubName)) {
            Log.d(TAG, "onDecodeStart");
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDecodeSuccess(String epubName) {
        if (isCurrentBook(epubName)) {
            Log.d(TAG, "onDecodeSuccess");
            progressBarLayout.setVisibility(View.GONE);
            // The decoded book is opened from the path getEpubFullPath gives for the same name.
            // That is the folder deleteFiles empties on the next resume.
            readBook(EpubDownloadService.getEpubFullPath(epubName));
        }
    }

    @Override
    protected void onDecodeFail(String epubName) {
        if (isCurrentBook(epubName)) {
            Log.d(TAG, "onDecodeFail");
            Toast.makeText(EBookDetailActivity.this, "图书解压失败", Toast.LENGTH_SHORT).show();
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pdzx counterpart of showProgress that takes the service percentage as is. At 100 or more it
     * stores contentPaths, marks the ISBN flag "true" and shows the cached label; below 100 it
     * shows the percentage on the button and bar.
     */
    private void showPdzxProgress(int process) {
        if (process >= 100) {
            String cardId = appContext.getProperty("lastcache_loginusername");
            appContext.cacheEBookImgPath(cardId, eBookInfo.getIsbn(), contentPaths);
            detailBookOutLineDownload.setText("已缓存");
            downing = false;
            if (eBookInfo != null) {
                appContext.setProperty(KEY + eBookInfo.getIsbn(), "true");
            }
            downloadProgress.setVisibility(View.GONE);
        } else {
            detailBookOutLineDownload.setText(process + "%");
            downloadProgress.setProgress(process);
        }
    }

    /**
     * Hands the file to whichever activity answers the "android.easyreader.action.VIEW" action via
     * a file Uri. It starts a new task, so the reader runs apart from this screen's task.
     */
    private void readBook(String path) {
        Intent intent = new Intent("android.easyreader.action.VIEW");
        intent.setData(Uri.fromFile(new File(path)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Every service event names a book. Events for other books, or any event before eBookInfo is
     * set, are ignored.
     */
    private boolean isCurrentBook(String epubName) {
        return eBookInfo != null && epubName.equals(eBookInfo.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressBarLayout.setVisibility(View.GONE);
        // Leaving the screen cancels the service download for this book's id, so epub and pdzx
        // downloads do not outlive the screen.
        if (eBookInfo != null && eBookInfo.getId() != null) {
            EpubDownloadService.cancelDownload(eBookInfo.getId());
        }
    }

    /**
     * Replies are routed by arg1 (search, add or remove), then by what (success or error). Search
     * replies are also filtered by the list action in arg2.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {

                case AppConstant.HANDLER_TYPE_EBOOK_SEARCH:
                    switch (msg.arg2) {
                        case AppConstant.LISTVIEW_ACTION_INIT:
                            switch (msg.what) {
                                case AppConstant.HANDLER_TYPE_SUCCESS: {
                                    EBookInfoResult searchResult = (EBookInfoResult) msg.obj;
                                    // Only the first search result is used. It replaces the field
                                    // and is shown again, which re-runs the cache checks and the
                                    // details request. No results hide the overlay and the trash
                                    // button.
                                    if (searchResult != null && searchResult.geteBookInfos().size() > 0) {
                                        progressBarLayout.setVisibility(View.GONE);
                                        EBookInfo eBookInfo = searchResult.geteBookInfos().get(0);
                                        EBookDetailActivity.this.eBookInfo = eBookInfo;
                                        showDetail(eBookInfo);
                                    } else {
                                        progressBarLayout.setVisibility(View.GONE);
                                        trashRemoveBtn.setVisibility(View.INVISIBLE);
                                    }
                                }
                                break;
                                case AppConstant.HANDLER_TYPE_ERROR:
                                    trashRemoveBtn.setVisibility(View.INVISIBLE);
                                    progressBarLayout.setVisibility(View.GONE);
                                    ((AppException) msg.obj).makeToast(EBookDetailActivity.this);
                                    break;
                            }
                    }
                    break;
                case AppConstant.HANDLER_TYPE_ADD_MYBOOKS:
                    progressBarLayout.setVisibility(View.GONE);
                    switch (msg.what) {
                        case AppConstant.HANDLER_TYPE_SUCCESS: {
                            ResponseResult response = (ResponseResult) msg.obj;
                            if (null != response) {
                                // Result code 0 means the server accepted the add. Any other code
                                // shows the server's text, or a generic retry message when that
                                // text is empty.
                                int resultCode = response.getResultcode();
                                if (resultCode == 0) {
                                    Toast.makeText(EBookDetailActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    String result = response.getResult();
                                    if (!StringUtils.isEmpty(result)) {
                                        Toast.makeText(EBookDetailActivity.this, result, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(EBookDetailActivity.this, "添加失败，请稍后再试", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            } else {
                                Toast.makeText(EBookDetailActivity.this, "添加失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                        case AppConstant.HANDLER_TYPE_ERROR:
                            Toast.makeText(EBookDetailActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case AppConstant.HANDLER_TYPE_REMOVE_MYBOOKS:
                    progressBarLayout.setVisibility(View.GONE);
                    switch (msg.what) {
                        case AppConstant.HANDLER_TYPE_SUCCESS: {
                            ResponseResult response = (ResponseResult) msg.obj;
                            if (null != response) {
                                int resultCode = response.getResultcode();
                                // A successful removal deletes the stored page list for this ISBN
                                // and user, resets the flag and label, returns result 200 to the
                                // caller and closes the screen.
                                if (resultCode == 0) {
                                    if (eBookInfo != null) {
                                        String cardId = appContext.getProperty("lastcache_loginusername");
                                        appContext.deleteEBookImgPath(eBookInfo.getIsbn(), cardId);
                                    }
                                    appContext.setProperty(KEY + eBookInfo.getIsbn(), "false");
                                    detailBookOutLineDownload.setText(offLineCache);
                                    detailBookOutLineDownload.setClickable(true);
                                    Toast.makeText(EBookDetailActivity.this, "移除成功", Toast.LENGTH_SHORT).show();
                                    setResult(200);
                                    finish();
                                } else {
                                    String result = response.getResult();
                                    if (!StringUtils.isEmpty(result)) {
                                        Toast.makeText(EBookDetailActivity.this, result, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(EBookDetailActivity.this, "处理失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(EBookDetailActivity.this, "处理失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                        case AppConstant.HANDLER_TYPE_ERROR:
                            Toast.makeText(EBookDetailActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;

            }
        }
    };

    /**
     * Collects every installed package name, then checks membership. A null package list gives an
     * empty list, so the result is false.
     */
    public boolean isInstalled(Context context, String packageName) {
        List<PackageInfo> packagesInfos = context.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packagesInfos != null) {
            for (int i = 0; i < packagesInfos.size(); i++) {
                String packName = packagesInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }

    private void checkInstallApk() {
        progressBarLayout.setVisibility(View.VISIBLE);
        final String apkFilePath = parentPath + "/" + apkName;
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists()) {
            copyAssetFiles();
        }
        progressBarLayout.setVisibility(View.GONE);
        installApk(apkFilePath);
    }

    private void installApk(String apkFilePath) {
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists()) {
            System.out.println();
        } else {
            // 通过Intent安装APK文件
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            startActivity(i);
        }
    }

    private void copyAssetFiles() {
        checkPath(parentPath);
        copyFile();
    }

    private void checkPath(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                System.out.println();
            }
        }
    }

    private void copyFile() {
        AssetManager assets = getAssets();
        try {
            String[] files = assets.list("");
            for (String f : files) {
                if (f.equals(apkName)) {
                    InputStream assetFile = null;
                    OutputStream sdcardFile = null;
                    try {
                        assetFile = getAssets().open(f);
                        sdcardFile = new FileOutputStream(parentPath + "/" + f);
                        byte[] buffer = new byte[1024];
                        int bytesRead = -1;
                        while ((bytesRead = assetFile.read(buffer)) > 0) {
                            sdcardFile.write(buffer, 0, bytesRead);
                        }
                        sdcardFile.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (sdcardFile != null) {
                            sdcardFile.close();
                        }
                        if (assetFile != null) {
                            assetFile.close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // dialog 的监听器
    public interface IDialog{
        public void clickConfirm();
    }

    /**
     * Static helper. The context must be an Activity, because it is cast to one for the inflater
     * and the display. The button with id yes shows btnLeft and only dismisses; the one with id no
     * shows btnRight, dismisses and then calls cb. The width is two thirds of the display, set
     * after show: 1080 pixels gives 720.
     */
    public static Dialog dialogDialerYesNo(final Context context, String content,String btnLeft, int btnLeftColor,String btnRight, int btnRightColor, final IDialog cb) {
        final Dialog dialog = new Dialog(context, R.style.empty_dialog_style);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_yes_no, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView title = (TextView) view.findViewById(R.id.dialer_title);
        title.setText(content);

        Button leftButton = (Button) view.findViewById(R.id.yes);
        leftButton.setText(btnLeft);
        leftButton.setTextColor(btnLeftColor);
        Button rightButton = (Button) view.findViewById(R.id.no);
        rightButton.setText(btnRight);
        rightButton.setTextColor(btnRightColor);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cb.clickConfirm();
            }
        });

        Window window = dialog.getWindow();
        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.from_bottom_to_up);

        // 设置宽度为屏幕的 2/3
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
        window.setAttributes(lp);

        return  dialog;
    }
}
