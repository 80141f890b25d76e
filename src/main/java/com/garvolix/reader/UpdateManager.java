/*
 * Checks whether a newer build of the app exists and, if the user agrees, downloads the package
 * and passes it to the system installer. checkAppUpdate reads the installed versionCode and asks
 * UIHelper.operateUpgradeChecked for upgrade data. The answer comes back through a Handler that
 * compares version codes and may show a notice dialog. Accepting the notice opens a progress
 * dialog and starts a background thread that streams the package to external storage and posts
 * messages to mHandler, which updates the views and finally calls installApk. The steps share
 * state through instance fields, so a download relies on an earlier check having set mUpdate,
 * apkUrl and mContext.
 */
package com.garvolix.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.reader.bean.UpgradeBean;
import com.garvolix.reader.bean.result.UpgradeBeanResult;
import com.garvolix.reader.ui.UIHelper;
import com.garvolix.reader.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager {

    /**
     * Created on the first call to getUpdateManager and returned on every later call, so fields
     * such as the context, urls, dialogs and flags carry over from one check to the next.
     */
    private static UpdateManager updateManager;

    private Context mContext;

    private static final String TAG = UpdateManager.class.getSimpleName();

    // 提示语
    private String updateMsg = "";

    // 返回的安装包url
    private String apkUrl = "";

    private Dialog noticeDialog;

    private Dialog downloadDialog;

    // 下载包保存路径
    private String savePath = "";

    private String apkFilePath = "";

    private String apkName = "";

    private String curVersionName = "";

    /**
     * Filled by getCurrentVersion. If the package lookup fails it keeps its previous value, which
     * is 0 on a fresh instance, and then any positive server versionCode counts as newer.
     */
    private int curVersionCode;

    /* 下载包大小 */
    private int fileLength = 0;

    /* 目前下载包大小 */
    private int currentDownloadSize = 0;

    /**
     * Percentage from 0 to 100, computed by the download thread and applied to mProgress when
     * DOWN_UPDATE is handled.
     */
    private int progress;

    private Thread downLoadThread;

    /**
     * Set to true by the download dialog's Cancel button and reset to false when the user accepts
     * an update; the download loop reads it after each chunk it writes.
     */
    private boolean interceptFlag = false;

    private ProgressDialog mProDialog;

    private ProgressBar mProgress;

    // 下载版本包大小文本框
    private TextView downloadSize;

    /**
     * Message codes understood by mHandler; any other value is ignored.
     */
    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;

    private static final int DOWN_NOSDCARD = 0;

    private AppContext appContext;

    private UpgradeBean mUpdate;

    /**
     * Optional. When set, the download dialog is sized to the display width minus 60 pixels.
     */
    private Display display;

    /**
     * Always returns the same shared instance after the first call.
     */
    public static UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }

    /**
     * 检查App更新
     * 
     * @param isShowMsg  是否显示检查的信息
     */
    public void checkAppUpdate(Context context, Display display, final boolean isShowMsg) {
    	// The display stays on the shared instance, so later calls through the two-argument
    	// overload also size the download dialog with it.
    	this.display = display;
    	checkAppUpdate(context, isShowMsg);
    }
    
    /**
     * 检查App更新
     * 
     * @param isShowMsg
     *            是否显示提示消息
     */
    public void checkAppUpdate(Context context, final boolean isShowMsg) {
        this.mContext = context;
        // The application object must be an AppContext, otherwise this cast throws
        // ClassCastException.
        this.appContext = (AppContext) mContext.getApplicationContext();

        // 获取当前软件版本
        getCurrentVersion();

        // Only interactive checks show this indeterminate, cancelable progress dialog; silent
        // checks give no feedback while waiting.
        if (isShowMsg) {
            mProDialog = ProgressDialog.show(mContext, null,
                    context.getResources().getString(R.string.app_check_upgrade_tips), true, true);
        }
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread with a Looper (normally the UI thread) for the result dialogs to be shown
        // there.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // 取消进度框
                if (isShowMsg && (mProDialog != null)) {
                    mProDialog.dismiss();
                }
                // Success requires msg.obj to be an UpgradeBeanResult. An update is offered only
                // when the server code is strictly greater: installed 12 and server 13 shows the
                // notice, while server 12 shows the "latest" dialog only if isShowMsg is true.
                if (msg.what == AppConstant.HANDLER_TYPE_SUCCESS) {
                    UpgradeBeanResult upgradeBeanResult = (UpgradeBeanResult) msg.obj;
                    if (null != upgradeBeanResult) {
                        mUpdate = upgradeBeanResult.getUpgradeBean();
                        if ((null != mUpdate)) {
                            if (curVersionCode < mUpdate.getVersionCode()) {
                                // 显示提示对话框
                                apkUrl = mUpdate.getDownloadUrl();
                                Log.i(TAG, "-----  upgrade versionCode=" + mUpdate.getVersionDisplay() + " apk url="+ apkUrl);
                                updateMsg = mUpdate.getUpdateContent();
                                showNoticeDialog();
                            } else if (isShowMsg) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(R.string.app_upgrade_tips);
                                builder.setMessage(R.string.app_latest);
                                builder.setPositiveButton(
                                        android.R.string.ok, 
                                        null
                                );
                                builder.create().show();
                            }
                        }
                    }
                } else if (isShowMsg) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.app_upgrade_tips);
                    builder.setMessage(R.string.app_upgrade_error);
                    builder.setPositiveButton(
                            android.R.string.ok, 
                            null
                    );
                    builder.create().show();
                }
            }
        };
        // The check result is delivered later to the handler above, so this method returns before
        // any dialog appears.
        UIHelper.operateUpgradeChecked(appContext, handler);
    }

    // 获取当前版本号
    private void getCurrentVersion() {
        try {
            // Flag 0 requests only the basic package data, which is enough for versionName and
            // versionCode.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            curVersionName = packageInfo.versionName;
            curVersionCode = packageInfo.versionCode;
            Log.i(TAG, "------ currentVersionCode=" + curVersionCode);
            Log.i(TAG, "------ currentVersionName=" + curVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
    }

    // 显示更新提示对话框
    private void showNoticeDialog() {
        // show() is called first so that the custom layout placed on the window replaces the
        // default alert content instead of being overwritten when the dialog builds itself.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_layout);

        TextView titleTv = (TextView) window.findViewById(R.id.title);
        TextView messageTv = (TextView) window.findViewById(R.id.message);
        titleTv.setText(R.string.app_upgrade_title);
        messageTv.setText(updateMsg);
        Button okBtn = (Button) window.findViewById(R.id.btn1);
        okBtn.setText("立即更新");
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                // The shared instance may still hold true from an earlier cancelled download; the
                // flag is cleared here so the new download loop does not stop after its first
                // chunk.
                interceptFlag = false;
                showDownloadDialog();
            }
        });

        Button cancelBtn = (Button) window.findViewById(R.id.btn2);
        cancelBtn.setText("以后再说");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    // 显示下载进度对话框并开始下载
    private void showDownloadDialog() {
        // The versioned name is both the text shown in the dialog and the file name under the
        // upgrade folder.
        apkName = "SHLReader_" + mUpdate.getVersionDisplay() + ".apk";

        // 创建提示框
        downloadDialog = new AlertDialog.Builder(mContext).create();
        downloadDialog.show();

        // Not cancelable, so the back key cannot close it; only the Cancel button or a finished or
        // failed download dismisses it.
        downloadDialog.setCancelable(false);
        Window window = downloadDialog.getWindow();
        window.setContentView(R.layout.progress_dialog_layout);
        if (display != null) {
        	 WindowManager.LayoutParams params = downloadDialog.getWindow().getAttributes();  
        	 // For example, a display 720 pixels wide gives a dialog 660 pixels wide.
        	 params.width = display.getWidth() - 60;
        	 downloadDialog.getWindow().setAttributes(params);  
        }
        TextView fileNameTv = (TextView) window.findViewById(R.id.file_name);
        fileNameTv.setText(apkName);
        
        TextView textView = (TextView) window.findViewById(R.id.download_info);
        downloadSize = (TextView) window.findViewById(R.id.download_size);
        mProgress = (ProgressBar) window.findViewById(R.id.update_progress);

        Button cancelBtn = (Button) window.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing the dialog does not stop the thread by itself; the loop stops only
                // after it sees interceptFlag, once the current chunk has been written, and the
                // partial file stays on storage.
                downloadDialog.dismiss();
                // 设置取消状态
                interceptFlag = true;
            }
        });
        // Called last because DOWN_UPDATE messages use mProgress and downloadSize, which must
        // already be assigned.
        downloadApk();
    }

    /**
     * Runs on the download thread and reports to the UI only through mHandler messages, never by
     * touching views directly.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        public void run() {
            try {
                // 判断SD卡是否已挂载
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // A fixed folder under the external storage root; mkdirs also creates any
                    // missing parent folders.
                    savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SHLReader/upgrade/";
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    apkFilePath = savePath + apkName;
                }

                // apkFilePath is assigned only when storage is mounted. While it still holds its
                // initial empty value, the download is abandoned and DOWN_NOSDCARD tells the UI.
                if ((apkFilePath == null) || apkFilePath == "") {
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                    return;
                }

                // Opening the FileOutputStream below truncates any file already at this path, so a
                // repeated download starts from an empty file.
                File apkFile = new File(apkFilePath);

                // 是否已下载更新文件
                if (apkFile.exists()) {
                	apkFile.deleteOnExit();
                }
                // 输出流
                FileOutputStream fos = new FileOutputStream(apkFile);

                URL url = new URL(apkUrl);
                // 创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 获取文件大小
                fileLength = conn.getContentLength();
                // 获取输入流对象
                InputStream is = conn.getInputStream();

                // Resets the counter left by any earlier download. When fileLength is -1, progress
                // keeps its previous value and only the byte count advances.
                currentDownloadSize = 0;
                // 缓存
                byte buf[] = new byte[1024];
                // 写入
                do {
                    // read returns -1 at the end of the stream, which is why only positive counts
                    // are added.
                    int numread = is.read(buf);
                    if (numread > 0) currentDownloadSize += numread;
                    // 计算进度条位置
                    if (fileLength > 0) {
                        // For example, 256000 bytes received out of 1024000 gives 0.25 × 100 = 25.
                        progress = (int) (((float) currentDownloadSize / (float) fileLength) * 100);
                    }
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);

                    // At the end of the stream the final DOWN_UPDATE has already been posted, so
                    // the handler shows the full size before DOWN_OVER dismisses the dialog. The
                    // loop breaks before writing, because there is nothing left to write.
                    if (numread <= 0) {
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);

                }

                while (!interceptFlag);// 点击取消就停止下载.

                // Reached both after DOWN_OVER and after a cancel.
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created with the instance, so it binds to the Looper of the thread that first calls
     * getUpdateManager; every download message is handled on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    // Shows bytes received against the total, each formatted by
                    // StringUtils.convertStorage.
                    downloadSize.setText(StringUtils.convertStorage(currentDownloadSize) + "/" + StringUtils.convertStorage(fileLength));
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    // The output stream may still be open at this point; installApk reads the file
                    // by path.
                    installApk();
                    break;
                case DOWN_NOSDCARD:
                    downloadDialog.dismiss();
                    // Shown when no external storage path could be set, after the dialog is
                    // closed.
                    Toast.makeText(mContext, R.string.app_upgrade_no_sdcard, Toast.LENGTH_LONG).show();
                    
                    break;
                default:
                    break;
            }
        }
    };

    // 下载线程
    private void downloadApk() {
        // A new thread is created for each download; earlier threads are not tracked.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    // 安装APK内容
    private void installApk() {
        try {
            File apkfile = new File(apkFilePath);
            // 安装包须与本应用同一签名
            PackageManager pm = mContext.getPackageManager();
            // Reads the signatures stored in the downloaded archive so they can be compared with
            // those of the installed app.
            PackageInfo apkInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
            // The installer is started only if the file exists, the archive parses, and both
            // signature arrays are equal element by element in the same order. Any exception ends
            // the method without starting it.
            if (apkfile.exists() && apkInfo != null && Arrays.equals(apkInfo.signatures,
                    pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with the package-archive MIME type hands the file to the system
                // installer.
                i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                mContext.startActivity(i);
            }
        }catch (Exception e) {
        	
        }
    }
}
