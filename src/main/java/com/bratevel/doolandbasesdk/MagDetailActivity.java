/*
 * Shows one magazine's detail screen and its actions. onCreate reads magId from the intent and
 * builds the header and grid. loadDetail then runs LoadMagTask, which fills magInfo and starts
 * series page loading; later pages come through startPageTask from the grid listener. Clicks go
 * through onClick to online reading, the article list, or startDownload, which either opens a
 * finished local copy or creates a DownloadTask. Helper classes read and write the package-private
 * fields directly, and each task field holds at most one task, which is cancelled before it is
 * replaced and again in onDestroy.
 */
package com.bratevel.doolandbasesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.common.adapter.MagGridAdapter;
import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.bean.ListPage;
import com.bratevel.common.bean.MagInfo;
import com.bratevel.common.bean.OffMagazine;
import com.bratevel.common.config.AppConfig;
import com.bratevel.common.data.DataManager;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.thread.ThreadPool;
import com.bratevel.common.util.ActivityUtil;
import com.bratevel.common.util.CommonUtil;
import com.bratevel.common.util.DeviceUtil;
import com.bratevel.common.view.HeaderGridView;
import com.bratevel.magsdk.R;

import java.util.List;

/**
 * 杂志详情页
 */
public class MagDetailActivity extends BaseActivity {
	
	Activity hostActivity;
	
	private AsyncTask loadDetailTask;
	
	private AsyncTask pageTask;
	
	AsyncTask downloadTask;
	
	/**
	 * Set by LoadMagTask on success and null until then, which onClick and shareMag check before
	 * use.
	 */
	MagInfo magInfo;
	
	ImageView iconView;
	TextView nameView;
	TextView pubdateView;
	TextView descView;
	
	TextView onlineView;
	TextView articleView;
	TextView addLocalView;
	TextView tuwenAddLocalView;
	
	HeaderGridView gridView;
	MagGridAdapter adapter;
	
	String magId;
	
	private View headView;
	
	DBHanlderDao 			magDao;
	AppConfig 				appConfig;
	ListPage 				seriesPage;
	DataManager 			magManager;
	
	int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	
	Handler uiHandler = new Handler();
	
	/**
	 * 开始下载
	 */
	private void startDownload(final MagInfo mag, final boolean isArticle) {
		// Drops any earlier task, including one still waiting behind the mobile-data prompt, so
		// only the newest request can run.
		cancelDownload();
		// Picture-text downloads use the "tw"-prefixed id, so mag id 88 becomes tw88 and the two
		// editions keep separate local records.
		final String id = isArticle ? "tw" + mag.id : mag.id;
		OffMagazine localMag = magDao.getOffmagzineById(id);
		if (localMag != null) {
			if (localMag.getDownloadState() == 2) {// 已添加并已下载成功
				if (isArticle) {
					ActivityUtil.openArticleReader(hostActivity, localMag.getFilePath());
				} else {
					ActivityUtil.openMagReader(hostActivity, localMag.getFilePath(), localMag.getMagazineId(), localMag.getMagazineName(), localMag.getCoverPath());
				}
			} else {
				// A record that exists but is not in state 2 is treated as already queued: the
				// user is sent to LocalMagActivity and this screen closes.
				Toast.makeText(hostActivity, "已添加到下载列表...", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(hostActivity, LocalMagActivity.class));
				finish();
			}
		} else {
			// This login flag is the one MainFragmentActivity copies from its launch intent into
			// these preferences; without it no download starts.
			SharedPreferences sp = hostActivity.getSharedPreferences("hasLogined", Context.MODE_PRIVATE);
			
			boolean hasLogined = sp.getBoolean("hasLogined", false);
			if (!hasLogined) {
				Toast.makeText(hostActivity, "您还未登录不能下载", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String sb = DeviceUtil.getDeviceId(this);
			if (sb == null) {
				Toast.makeText(hostActivity, "无法获取到机器识别码...", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The task is created before the network check so the confirm listener can start it
			// later from the field.
			downloadTask = new DownloadTask(this, isArticle, mag, id);
			boolean hasWifi = isWifiConnected();
			// Off Wi-Fi the download waits for the dialog: confirm runs downloadTask, and cancel
			// only closes the dialog.
			if (!hasWifi) {//未链接Wi-Fi
				AlertDialog ad = new AlertDialog.Builder(hostActivity).create();
				ad.setTitle("提示:下载需要流量，您现在使用的是非WiFi网络，是否继续下载");
				ad.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DownloadConfirmListener(this, ad));
				ad.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DownloadCancelListener(this, ad));
				ad.show();
			} else {
				downloadTask.execute();
			}
		}
	}
	
	/**
	 * 加载杂志详情
	 */
	private void loadDetail(String magId) {
		// The previous detail request is cancelled first, so its result is never delivered and
		// cannot overwrite the result for a newer magId from onNewIntent.
		cancelLoadDetail();
		loadDetailTask = new LoadMagTask(this, magId);
		showLoading();
		loadDetailTask.execute();
	}
	
	/** 分享当前杂志 */
	static void shareMag(MagDetailActivity activity) {
		// Does nothing before the detail has loaded. The follow-up runnable runs on uiHandler 100
		// ms after the share call.
		if (activity.magInfo != null) {
			String title = activity.magInfo.title;
			String imagePath = CommonUtil.getShareImagePath();
			String desc = "我现在正使用示例机构“示例应用”客户端看杂志:《" + activity.magInfo.title + "》";
			new ShareHelper(activity, activity).share("http://app.example/MobileAppDownload/down.html", imagePath, title, desc);
			activity.uiHandler.postDelayed(new AfterShareRunnable(activity), 100L);
		}
	}
	
	/**
	 * 取消loadDetailTask
	 */
	private void cancelLoadDetail() {
		if (loadDetailTask != null) {
			loadDetailTask.cancel(true);
		}
		loadDetailTask = null;
	}
	
	/** 取消pageTask*/
	private void cancelPageTask() {
		if (pageTask != null) {
			pageTask.cancel(true);
		}
		pageTask = null;
	}
	
	/**
	 * 取消downloadTask
	 */
	private void cancelDownload() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		downloadTask = null;
	}
	
	/** 判断当前是否为WiFi */
    private boolean isWifiConnected() {
        // Returns true only when some network whose type name is "WIFI" is connected; a missing
        // service or a null list gives false.
        ConnectivityManager connMgr = (ConnectivityManager) hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
	        NetworkInfo[] info = connMgr.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
	                    return true;
	                }
	            } 
	        }
        }
        return false;
    }

	public final void startPageTask(int mode, String id) {
		// Mode 0 is used with a seriesId for the first page and mode 1 with seriesPage.nextId for
		// later pages. The previous page task is cancelled, so only one request runs at a time.
		cancelPageTask();
		pageTask = new MagListTask(this, mode, id);
		pageTask.execute();
	}

	public final void setListData(List data) {
		adapter.setData(data);
	}
	
	// 处理在线试读数据的加载结果
	Handler messageHandler = new MagMessageHandler(this);
	
	public void onClick(View v) {
		int id = v.getId();
		// Online reading requires onlineFlag 1. The lookup runs on ThreadPool, and its result
		// arrives in messageHandler.
		if (id== R.id.at_mag_online_tv) {//在线试读
			if (magInfo != null && magInfo.onlineFlag == 1) {
				ThreadPool.execute(new LoadMagRunnable(this));
			} else {
				Toast.makeText(hostActivity, "本期刊不支持在线试读", Toast.LENGTH_LONG).show();
			}
			
		} else if (id == R.id.at_mag_add_local_tv) {//杂志添加本地
			if (magInfo != null) {
				startDownload(magInfo, false);
			}
			
		} else if (id == R.id.at_mag_article_tv) {//部分杂志文章
			// The article list uses magId from the intent, so it works even before magInfo has
			// loaded.
			Bundle extra = new Bundle();
			extra.putString("magId", magId);
			ActivityUtil.startActivity(hostActivity, extra, ArticlesInMagActivity.class);
		} else if (id == R.id.at_tuwen_add_local_tv) {
			if (magInfo != null) {
				startDownload(magInfo, true);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this;
		magDao = DBHanlderDao.getInstance(hostActivity);
		magManager = DataManager.getInstance(hostActivity);
		
		appConfig = AppConfig.getInstance();
		
		adapter = new MagGridAdapter(hostActivity);
		
		magId = getIntent().getStringExtra("magId");
		
		setContentView(R.layout.bratevel_activity_mag);
		
		iconView = (ImageView) findViewById(R.id.at_mag_icon_iv);
		nameView = (TextView) findViewById(R.id.at_mag_name_tv);
		pubdateView = (TextView) findViewById(R.id.at_mag_pubdate_tv);
		
		onlineView = (TextView) findViewById(R.id.at_mag_online_tv);
		articleView = (TextView) findViewById(R.id.at_mag_article_tv);
		addLocalView = (TextView) findViewById(R.id.at_mag_add_local_tv);
		tuwenAddLocalView = (TextView) findViewById(R.id.at_tuwen_add_local_tv);
		
		gridView = (HeaderGridView) findViewById(R.id.at_mag_gridview);
		
		setBackListener(new FinishListener(this));
		setTitleText(getString(R.string.mag_detail));
		
		setRightButton("", R.drawable.bratevel_share, new ShareClickListener(this));
		
		headView = View.inflate(hostActivity, R.layout.bratevel_at_mag_head_view, null);
		descView = (TextView) headView.findViewById(R.id.at_mag_des_tv);
		
		gridView.addHeaderView(headView);
		gridView.setAdapter(adapter);
		gridView.setOnGridScrollListener(new HeaderGridListener(this));
		
		loadDetail(magId);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All three tasks are cancelled so none of them delivers results to a destroyed screen.
		cancelLoadDetail();
		cancelDownload();
		cancelPageTask();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the new magId is read. The grid
		// keeps its data, because LoadMagTask only loads series pages into an empty adapter.
		this.setIntent(intent);
		magId = getIntent().getStringExtra("magId");
		loadDetail(magId);
	}

}
