/*
 * Serves as the home screen: it applies the image-loading preference, routes taps on the tiles to
 * their screens, shows the installed version name, starts an update check and may sign in a reader
 * whose details arrive in the launching intent. Sign-in runs through three steps.
 * getParameterByIntent starts an asynchronous verification, its handler calls setLogin on a usable
 * reply, and setLogin replaces any current session, stores the credentials and caches or updates
 * the account before marking the login verified. When the activity is destroyed it empties the
 * directory given by EpubDownloadService.getEpubsPath.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.UpdateManager;
import com.garvolix.reader.bean.Account;
import com.garvolix.reader.bean.LoginResult;
import com.garvolix.reader.epub.EpubDownloadService;
import com.garvolix.reader.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 首页Activity
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity";

	private FrameLayout mainItem1Layout;
	private FrameLayout mainItem2Layout;
	private FrameLayout mainItem3Layout;
	private FrameLayout mainItem4Layout;
	private FrameLayout mainItem5Layout;
	private FrameLayout mainItem6Layout;
	private FrameLayout mainItem7Layout;
	private FrameLayout main_item_shake;
	private TextView copyright;
	private TextView version;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		appContext = (AppContext) getApplication();
		String load_img = appContext.getProperty("app_load_img");
		// A missing or empty "app_load_img" property counts as true, so images load by default;
		// only a stored value other than "true" turns loading off.
		if (StringUtils.isEmpty(load_img) || "true".equals(load_img)) {
			AppContext.bitmapManager.setLoadImg(true);
		} else {
			AppContext.bitmapManager.setLoadImg(false);
		}
		initView();
		// Fills the shared AppContext.metrics object with this display's metrics, so other code
		// reading it after this point sees the current screen size.
		getWindowManager().getDefaultDisplay().getMetrics(AppContext.metrics);

		Display display = getWindowManager().getDefaultDisplay();
		UpdateManager.getUpdateManager().checkAppUpdate(this, display, false);
		// Runs last, so any automatic sign-in starts only after the views are bound and the update
		// check has been started.
		getParameterByIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mainItem1Layout = (FrameLayout) findViewById(R.id.main_item1);
		mainItem2Layout = (FrameLayout) findViewById(R.id.main_item2);
		mainItem3Layout = (FrameLayout) findViewById(R.id.main_item3);
		mainItem4Layout = (FrameLayout) findViewById(R.id.main_item4);
		mainItem5Layout = (FrameLayout) findViewById(R.id.main_item5);
		mainItem6Layout = (FrameLayout) findViewById(R.id.main_item6);
		mainItem7Layout = (FrameLayout) findViewById(R.id.main_item7);
		main_item_shake = (FrameLayout) findViewById(R.id.main_item_shake);

		// Every tile shares this activity as its listener, and onClick tells them apart by view
		// id.
		mainItem1Layout.setOnClickListener(this);
		mainItem2Layout.setOnClickListener(this);
		mainItem3Layout.setOnClickListener(this);
		mainItem4Layout.setOnClickListener(this);
		mainItem5Layout.setOnClickListener(this);
		mainItem6Layout.setOnClickListener(this);
		mainItem7Layout.setOnClickListener(this);
		main_item_shake.setOnClickListener(this);

		version = (TextView) findViewById(R.id.version);
		copyright = (TextView) findViewById(R.id.copyright);
		copyright.setOnClickListener(this);

		// 版本号
		PackageInfo packageInfo;
		// If the package lookup fails, the error is printed and the version label keeps whatever
		// text the layout gave it.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_item1:
			Intent stackRoomIntent = new Intent(this, StackRoomActivity.class);
			startActivity(stackRoomIntent);
			break;
		case R.id.main_item2:
			Intent scanIntent = new Intent(this, CaptureActivity.class);
			// The receiving screens interpret these extras: the scanner gets afterScanTo 2, and
			// the login screen below gets afterLoginTo 1 with type "gone".
			scanIntent.putExtra("afterScanTo", 2);
			startActivity(scanIntent);
			break;
		case R.id.main_item3:
			// Borrowing details need a session, so a reader without one is sent to the login
			// screen first.
			if (!appContext.isLogin()) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.putExtra("afterLoginTo", 1);
				loginIntent.putExtra("type", "gone");
				startActivity(loginIntent);
			} else {
				Intent borrowedInfoIntent = new Intent(this, BorrowedInfoActivity.class);
				startActivity(borrowedInfoIntent);
			}
			break;
		case R.id.main_item4:
			Intent bookSearchIntent = new Intent(this, BookSearchActivity.class);
			startActivity(bookSearchIntent);
			break;
		case R.id.main_item5:
			Intent lectureIntent = new Intent(this, EventActivity.class);
			startActivity(lectureIntent);
			break;
		case R.id.main_item6:
			Intent nearLibraryIntent = new Intent(this, NearLibraryActivity.class);
			startActivity(nearLibraryIntent);
			break;
		case R.id.main_item7:
			Intent moreIntent = new Intent(this, MoreActivity.class);
			startActivity(moreIntent);
			break;
		case R.id.main_item_shake:
			Intent shakeIntent = new Intent(this, ShakeActivity.class);
			startActivity(shakeIntent);
			break;
		case R.id.copyright:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://reader-portal.example/copyright.htm"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/*
	 * 其他程序调用时，通过intent传入读者证号、密码等信息，据此自动登录
	 */
	private void getParameterByIntent() {
		Intent mIntent = getIntent();
		String idCard = mIntent.getStringExtra("idCard");
		String userName = mIntent.getStringExtra("userName");
		String authCode = mIntent.getStringExtra("authCode");
		// The "idCard" key is read both as a string and as a bundle; the bundle is only logged.
		Bundle bString = mIntent.getBundleExtra("idCard");
		if (bString != null) {
			System.out.println(" 从市民云过来 intent bString = " + bString);
		}
		System.out.println(" 从市民云过来 intent");
		// Sign-in is attempted only when idCard is present and is not the literal text "null";
		// userName is not checked and may be null.
		if (idCard != null && !idCard.equals("null")) {
			System.out.println(" 从市民云过来--userName = " + userName);
			// 帐号经服务器验证通过后，将已登陆的帐号退出
			UIHelper.operateLoginVerify(appContext, userName, idCard, "Android", new Handler() {
				public void handleMessage(Message msg) {
					// Any message other than success yields null and is ignored. A success whose
					// auth result is empty or "0" is also skipped. A result such as "abc" goes on
					// to setLogin.
					LoginResult r = msg.what == AppConstant.HANDLER_TYPE_SUCCESS ? (LoginResult) msg.obj : null;
					if (r != null && !StringUtils.isEmpty(r.getmAuthResult()) && !"0".equals(r.getmAuthResult())) {
						// The server's auth result becomes the stored auth code; the authCode
						// extra read above is not used here.
						setLogin(idCard, userName, r.getmAuthResult());
					}
				}
			});
		}
	}

	private void setLogin(String idCard, String userName, String authCode) {

		// An existing session is logged out first so that the new reader's data replaces it.
		if (appContext.isLogin()) {
			appContext.logOut();
		}

		appContext.setProperty("lastcache_loginusername", userName);
		// idCard is kept as the cached password, and the account below uses userName as both its
		// card number and its user name.
		appContext.setProperty("lastcache_loginpwd", idCard);

		UIHelper.putSharedPreference(appContext, "authcode", authCode);
		StringUtils.setDeviceId(this, "null");// 设置为null
		appContext.setProperty("funName", "");
		appContext.setProperty("funInfo", "");

		// The lookup runs before the account is built and decides whether an existing cached entry
		// for this userName is modified or a new one is cached.
		boolean isAccountCached = appContext.isAccountCached(userName);
		Account account = new Account();
		account.setCardNo(userName);
		account.setUsername(userName);
		account.setPassword(idCard);
		account.setCardCanRenew("");
		account.setCardFunction("");
		account.setCardFunctionDuetime("");
		account.setStatus(1);

		if (isAccountCached) {
			appContext.modifyAccount(account);
		} else {
			appContext.cacheAccount(account);
		}
		// Called only after the credentials, auth code and account are all stored.
		appContext.loginVerifySuccess();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes each direct entry of the epub directory. Delete results are ignored, so a
		// subdirectory that still holds files is left in place.
		File mPath = new File(EpubDownloadService.getEpubsPath());
		if (mPath.exists()) {
			String[] files = mPath.list();
			for (String fileName : files) {
				File mFile = new File(mPath.getAbsolutePath(), fileName);
				mFile.delete();
			}
		}
	}
}
