/*
 * Runs a full-screen, sensor-rotated page reader over the path array passed in the launching
 * Intent. Page images come from an ImageCache. If the starting page is already on disk, the
 * GalleryAdapter is attached at once; otherwise the cache prepares it and onPrepared attaches the
 * adapter later, while onPreparing and onPrepareNext show a progress overlay. A seek bar and page
 * labels follow the gallery selection, and the selected page is stored in onStop under a key taken
 * from the first path and restored in onCreate. A ReadLog is sent to a web service at start and
 * then every 30 seconds by a Timer relayed through handler; onStop cancels the Timer and onRestart
 * starts it again.
 */
package com.garvolix.reader.online;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvolix.ireader.webservice.WebserviceHelper;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.ReadLog;
import com.garvolix.reader.util.FileNameHelper;
import com.garvolix.reader.util.MD5;
import com.garvolix.reader.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ReadingActivity extends Activity implements IImagePrepared,
		IPrepareNextImage {
	private ImageCache cache;
	private GalleryAdapter adapter;

	private LinearLayout progressBarBgLayout;
	private FrameLayout progressBarLayout;
	private TextView progressTipsText;

	private MyGallery gallery;
	private SeekBar pageSeekbar;
	private TextView currentPageText;

	private RelativeLayout mainHeaderRelativelayout;
	private LinearLayout footerPageControlLayout;
	private ImageButton mainHeadBackBtn;
	private Button mainHeadPagenumber;
	private boolean adapterInit = false;
	private String[] paths = null;
	/**
	 * Zero-based index of the page to open or jump to. It is set from the saved page in onCreate
	 * and from the seek bar, and read by onPrepared and onPreparing.
	 */
	private int pagesRead = 0;// 已阅读页数
	private String bookName = "";
	private int NO = 0;
	private String ISBN = "";

	/**
	 * Log period in milliseconds (30 s), used as both the initial delay and the repeat interval.
	 */
	private static final long interval = 1000 * 30;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Message code that the timer posts and handler matches.
	 */
	private static final int addLog = 11;
	private AppContext appContext;
	/**
	 * Shared with MyGallery, which compares scaled page sizes against these values;
	 * onConfigurationChanged refreshes them after rotation.
	 */
	public static int screenWidth, screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_reading);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		gallery.setCallbackDuringFling(false);
		// 子视图的绘图缓存在绘制动画时是否可用
		gallery.setAlwaysDrawnWithCacheEnabled(false);

		gallery.setOnCenterItemClick(new MyGallery.IOnCenterItemClickListener() {
			@Override
			public void onCenterItemClick() {
				// Middle-of-screen taps from MyGallery show or hide the header and footer
				// together.
				if (mainHeaderRelativelayout.getVisibility() == View.VISIBLE) {
					mainHeaderRelativelayout.setVisibility(View.GONE);
					footerPageControlLayout.setVisibility(View.GONE);
				} else {
					mainHeaderRelativelayout.setVisibility(View.VISIBLE);
					footerPageControlLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The selection is zero-based, while the labels and seek bar are one-based; for
				// example, position 0 reads 1/N.
				mainHeadPagenumber
						.setText(((position + 1) + "/" + paths.length));
				currentPageText.setText(((position + 1) + ""));
				pageSeekbar.setProgress((position + 1));
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Intent intent = this.getIntent();
		paths = intent.getStringArrayExtra("paths");
		NO = intent.getIntExtra("NO", 0);
		ISBN = intent.getStringExtra("ISBN");
		// Without a usable first path, the activity closes before the views below are looked up or
		// any log is sent.
		if (paths == null || paths.length < 1 || paths[0] == null) {
			finish();
			return;
		}

		mainHeaderRelativelayout = (RelativeLayout) findViewById(R.id.main_header_relativelayout);
		mainHeaderRelativelayout.setVisibility(View.GONE);
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pageSeekbar = (SeekBar) findViewById(R.id.page_seekbar);
		pageSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Clamps the jump target to the last index, then prepares, selects and redraws
				// that page.
				if(pagesRead > paths.length -1){
					pagesRead = paths.length -1;
				}
				if (cache != null) {
					cache.prepareBitmap(paths[pagesRead]);
				}
				if (gallery != null) {
					gallery.setSelection(pagesRead);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser == true) {
					// The seek bar runs from 0 to paths.length, and progress 0 is treated as page
					// 1, so pagesRead stays within 0..length-1.
					if(progress ==0){
						progress = 1;
					}
					pagesRead = progress - 1;
					mainHeadPagenumber.setText(progress + "/"+ paths.length);
					currentPageText.setText(progress + "");
				}
			}
			
		});
		pageSeekbar.setMax(paths.length);
		currentPageText = (TextView) findViewById(R.id.current_page_text);

		footerPageControlLayout = (LinearLayout) findViewById(R.id.footer_page_control_layout);
		footerPageControlLayout.setVisibility(View.GONE);
		mainHeadPagenumber = (Button) findViewById(R.id.main_head_pagenumber);
		mainHeadPagenumber.setText(("1/" + paths.length));
		mainHeadPagenumber.setVisibility(View.VISIBLE);
		gallery.setIPrepareNextImage(this, paths);
		progressInit();
		appContext = (AppContext)getApplication();
		// Key for the saved page: the value of the "isbn=" parameter among the first path's
		// slash-separated segments, as read by FileNameHelper.getParamValue.
		bookName  = FileNameHelper.getParamValue(paths[0].split("/"), "isbn=");
		// A missing entry opens page 0, and a stored negative index is raised to 0.
		String lastPageTem = appContext.getProperty(bookName);
		if(lastPageTem == null){
			pagesRead = 0;
		}else {
			pagesRead = Integer.valueOf(lastPageTem);
			if(pagesRead <0){
				pagesRead = 0;
			}
		}
		
		adapterInit = false;
		cache = new ImageCache(this, this, paths, screenWidth, screenHeight);
		// A saved index at or beyond the page count skips this block, so no page is opened or
		// prepared here.
		if (paths != null && paths.length > 0 && pagesRead < paths.length) {
			if (paths[pagesRead] != null) {
				// If the page is already on disk, the adapter is attached now. Otherwise the cache
				// prepares the page, and onPrepared attaches the adapter once the bitmap is ready.
				if (isDownloaded(paths[pagesRead])) {
					adapterInit = true;
					adapter = new GalleryAdapter(this, paths, cache);
					gallery.setAdapter(adapter);
					gallery.setSelection(pagesRead);
					mainHeadPagenumber
							.setText((pagesRead + "/" + paths.length));
					currentPageText.setText((pagesRead + ""));
				} else {
					cache.prepareBitmap(paths[pagesRead]);
				}
			}
		}
		
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The first record reports page 0 with the current time, the launch ISBN and NO, and the
		// app version when the package lookup succeeded.
		if(readLog == null){
			readLog = new ReadLog();
		}
		readLog.setPageNumber(0);
		readLog.setReadTime(getCurrentTime());
		readLog.setISBN(ISBN);
		if(packageInfo != null){
			readLog.setVersion(packageInfo.versionName);
		}
		
		readLog.setNO(NO);
		
		String loginusername = appContext.getProperty("lastcache_loginusername");
		String password = appContext.getProperty("lastcache_loginpwd");
		// Uses read type 3 with the cached user name and MD5.GetMD5Code of the cached password
		// when logged in and both values are non-empty; otherwise it uses type 1 with empty
		// credentials.
		if(appContext.isLogin() && !StringUtils.isEmpty(loginusername) && !StringUtils.isEmpty(password)){
			readLog.setUserName(loginusername);
			readLog.setPassword(MD5.GetMD5Code(password));
			readLog.setReadType(3);
		}else {
			readLog.setUserName("");
			readLog.setPassword("");
			readLog.setReadType(1);
		}
		// Sends the opening record immediately, then starts the periodic sender.
		addReadLog();
		beginAddLog();
	}

	private void progressInit() {
		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		progressBarBgLayout.getBackground().setAlpha(30);
		progressBarBgLayout.setBackgroundColor(getResources().getColor(
				R.color.gray));
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("获取数据中");
		// The overlay starts hidden and is shown only while a page is being fetched.
		progressBarLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPrepareNext(String next) {
		// MyGallery calls this when a neighbour page is not on disk: the overlay is shown while
		// the cache fetches the page, and onPrepared hides it again.
		progressBarLayout.setVisibility(View.VISIBLE);
		cache.prepareBitmap(next);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		// Rebinding makes the gallery redraw its pages for the new screen size.
		adapter.notifyDataSetChanged();
	}
	
	private void beginAddLog(){
		// A fresh Timer is created on each call; onStop cancels and clears the previous one, so
		// onRestart does not stack two.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so it only posts a message, and the
				// web request is made from handler.
				handler.sendEmptyMessage(addLog);
			}
		};
		timer.schedule(timerTask, interval,interval);
	}
	
	private void addReadLog(int pages){
		System.out.println("--------add log-----pages---"+pages);
		// Reuses the single ReadLog, overwriting the page and time before each send.
		readLog.setPageNumber(pages);
		readLog.setReadTime(getCurrentTime());
		WebserviceHelper.requestWebService("http://log.example/StLogService.asmx",readLog,"AddReadLog","AddReadLogResult",new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		});
	}
	
	private void addReadLog(){
		WebserviceHelper.requestWebService("http://log.example/StLogService.asmx",readLog,"AddReadLog","AddReadLogResult",new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		});
	}

	private PackageInfo packageInfo = null;
	private ReadLog readLog = null;
	/**
	 * Formats the current local time as yyyy-MM-dd HH:mm:ss and then swaps the single space for T.
	 */
	private String getCurrentTime() {
        Date date = new Date();  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date).replace(" ", "T");
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Logs MyGallery.getPosition(), the index last set by a neighbour lookup, rather than
			// the Gallery selection.
			if (msg.what == addLog) {
				//写数据
				addReadLog(gallery.getPosition());
			}
		}
	};
	@Override
	public void onPrepared(Bitmap bitmap) {
		// The first prepared bitmap attaches the adapter and selects pagesRead; later ones only
		// refresh the adapter so the new bitmap is drawn.
		if (progressBarLayout.getVisibility() != View.GONE) {
			progressBarLayout.setVisibility(View.GONE);
		}
		if (adapterInit == false) {
			adapterInit = true;
			adapter = new GalleryAdapter(this, paths, cache);
			gallery.setAdapter(adapter);
			gallery.setSelection(pagesRead);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPreparing(boolean isNext) {
		// The overlay appears only when the page at pagesRead is missing on disk; isNext is not
		// consulted.
		if (!isDownloaded(paths[pagesRead])) {
			progressBarLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the log timer that onStop cancelled.
		beginAddLog();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Frees cached bitmaps and saves the selected Gallery position under bookName before
		// stopping the timer.
		cache.clearCache();
		appContext.setProperty(bookName, gallery.getSelectedItemPosition() + "");
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * A path counts as downloaded only when it splits into at least two slash segments and the
	 * local file named by FileNameHelper.getReadingBookContentName has length above 0.
	 * File.length() returns 0 for a missing file, so absent files report false.
	 */
	public static boolean isDownloaded(String next) {
		boolean isDown = false;
		String[] splits = next.split("/");
		if (splits.length > 1) {
			File file = new File(FileNameHelper.getReadingBookContentName(splits));
			isDown = file.length() > 0;
		}
		return isDown;
	}

}
