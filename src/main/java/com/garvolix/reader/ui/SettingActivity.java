/*
 * Settings screen that shows the installed version, the logged-in account, an image-loading switch
 * and the cache size, and lets the user manage the account, clear the cache, check for an upgrade
 * or log out. onCreate finds and wires the views once through initView, and onResume refreshes
 * every displayed value each time the screen comes back. The upgrade check and cache clearing are
 * handed to UIHelper along with a Handler. Each click hides the value text and shows a progress
 * bar, and the matching handleMessage hides the bar again and shows the outcome. Logout updates
 * the views directly in the dialog callback.
 */
package com.garvolix.reader.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.UpdateManager;
import com.garvolix.reader.bean.UpgradeBean;
import com.garvolix.reader.bean.result.UpgradeBeanResult;
import com.garvolix.reader.util.StringUtils;
import com.garvolix.reader.widget.SlipButton;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SettingActivity.class.getSimpleName();
	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;

	private LinearLayout progressBarBgLayout;
	private TextView progressTipsText;

	private RelativeLayout upgradeLayout;
	private TextView appVersion;
	/**
	 * Filled by getCurrentVersion on each resume and compared with the server's code in handler;
	 * it stays 0 if the package lookup has never succeeded.
	 */
	private int curVersionCode;
	private TextView currentLoginAccount;
	private String curVersionName;
	private SlipButton appLoadImgBtn;
	private RelativeLayout cacheLayout;
	private Button logoutBtn;

	private FrameLayout progressBarLayout;

	private AppContext appContext;

	private RelativeLayout accountManageLayout;

	private UpgradeBean mUpdate;

	private LinearLayout upgradeProgressbar;

	private WindowManager windowManager;
	private Display display;
	private TextView appCacheSize;
	/**
	 * Text for the cache label: recomputed in onResume and set to "0KB" by mHandler after a
	 * successful clear.
	 */
	private String cacheSize = "0KB";
	private LinearLayout clearCacheProgressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_layout);

		appContext = (AppContext) getApplication();

		windowManager = getWindowManager();
		// Kept so the confirmation dialogs can be sized to the screen width; it is also passed to
		// UpdateManager when a newer version is found.
		display = windowManager.getDefaultDisplay();

		// Views must be bound here before onResume runs, since onResume writes straight into them.
		initView();

		initIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// If the lookup throws, curVersionName keeps its earlier value, which is null on the first
		// resume, so the fallback text is shown instead.
		getCurrentVersion();
		if (!StringUtils.isEmpty(curVersionName)) {
			appVersion.setText(curVersionName);
		} else {
			appVersion.setText("检测当前版本失败");
		}

		if (appContext.isLogin()) {
			String loginusername = appContext
					.getProperty("lastcache_loginusername");
			// The account text also serves as the login flag for the account row in onClick: empty
			// text sends the user to LoginActivity instead of AccountActivity.
			currentLoginAccount.setText(loginusername);
			logoutBtn.setVisibility(View.VISIBLE);
		} else {
			currentLoginAccount.setText("");
			logoutBtn.setVisibility(View.GONE);
		}

		String loadImg = appContext.getProperty("app_load_img");
		// A missing or empty property counts as on, so images load by default until the user
		// switches them off.
		if ("true".equals(loadImg) || StringUtils.isEmpty(loadImg)) {
			appLoadImgBtn.setSlipOn(true);
		} else {
			appLoadImgBtn.setSlipOn(false);
		}

		// Recomputed on every resume so the label reflects clears or downloads made elsewhere.
		cacheSize = UIHelper.getCacheFileSize(this);
		appCacheSize.setText(cacheSize);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initIntent() {

	}

	private void initView() {
		initHeadBar();
		initBody();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("设置");
		mainHeadBackBtn.setOnClickListener(this);

		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		// Alpha 30 out of 255 leaves the overlay mostly transparent; the click listener makes it
		// take taps, and onClick has no case for its id, so those taps do nothing.
		progressBarBgLayout.getBackground().setAlpha(30);
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("登录中");
	}

	private void initBody() {
		accountManageLayout = (RelativeLayout) findViewById(R.id.account_manage_layout);
		accountManageLayout.setOnClickListener(this);
		currentLoginAccount = (TextView) findViewById(R.id.current_login_account);

		cacheLayout = (RelativeLayout) findViewById(R.id.cache_layout);
		cacheLayout.setOnClickListener(this);
		appCacheSize = (TextView) findViewById(R.id.app_cache_size);
		clearCacheProgressbar = (LinearLayout) findViewById(R.id.clear_cache_progressbar);

		appLoadImgBtn = (SlipButton) findViewById(R.id.app_load_img_btn);
		appLoadImgBtn
				.SetOnChangedListener(new SlipButton.OnChangedListener() {

					// Stores the choice as the string "true" or "false", which onResume reads
					// back, and applies it to the shared bitmapManager at once.
					public void OnChanged(boolean CheckState) {
						if (CheckState) {
							appContext.setProperty(
									"app_load_img", "true");
							AppContext.bitmapManager.setLoadImg(true);
						} else {
							appContext.setProperty(
									"app_load_img", "false");
							AppContext.bitmapManager.setLoadImg(false);
						}

					}
				});
		logoutBtn = (Button) findViewById(R.id.app_logout_btn);
		logoutBtn.setOnClickListener(this);
		upgradeLayout = (RelativeLayout) findViewById(R.id.upgrade_layout);
		upgradeProgressbar = (LinearLayout) findViewById(R.id.upgrade_progressbar);
		upgradeLayout.setOnClickListener(this);
		appVersion = (TextView) findViewById(R.id.app_version);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.main_head_back: {
			finish();
		}
			break;
		case R.id.account_manage_layout:
			// Decides by the text shown rather than by asking appContext, so it follows whatever
			// onResume or logout last wrote there.
			if (currentLoginAccount != null
					&& !currentLoginAccount.getText().toString().equals("")) {
				Intent accountIntent = new Intent(SettingActivity.this,
						AccountActivity.class);
				startActivity(accountIntent);
			} else {
				Intent accountIntent = new Intent(SettingActivity.this,
						LoginActivity.class);
				accountIntent.putExtra("type", "gone");
				startActivity(accountIntent);
			}
			break;
		case R.id.cache_layout:
			showTips();
			break;
		case R.id.upgrade_layout:
			// Swaps the version text for a spinner; handler swaps them back for every message,
			// whatever the outcome.
			upgradeProgressbar.setVisibility(View.VISIBLE);
			appVersion.setVisibility(View.GONE);
			UIHelper.operateUpgradeChecked(appContext, handler);
			break;
		case R.id.app_logout_btn:
			showLogoutTips();
			break;
		}
	}

	/**
	 * Reads versionName and versionCode for this app's own package; on NameNotFoundException the
	 * trace is printed and both fields keep their previous values.
	 */
	private void getCurrentVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			curVersionName = info.versionName;
			curVersionCode = info.versionCode;
			Log.i(TAG, "------ currentVersionCode=" + curVersionCode);
			Log.i(TAG, "------ currentVersionName=" + curVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Receives the upgrade-check result. Only a success message with a non-null result and bean
	 * gets compared: for example, installed code 3 against server code 5 opens the UpdateManager
	 * flow, while equal or lower server codes give the "latest version" toast. Any other what
	 * value, a null result or a null bean all give the same failure toast.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			upgradeProgressbar.setVisibility(View.GONE);
			appVersion.setVisibility(View.VISIBLE);
			if (msg.what == AppConstant.HANDLER_TYPE_SUCCESS) {
				UpgradeBeanResult upgradeBeanResult = (UpgradeBeanResult) msg.obj;
				if (upgradeBeanResult != null) {
					mUpdate = upgradeBeanResult.getUpgradeBean();
					if (mUpdate != null) {
						if (curVersionCode < mUpdate.getVersionCode()) {
							UpdateManager.getUpdateManager().checkAppUpdate(
									SettingActivity.this, display, false);
						} else {
							Toast.makeText(SettingActivity.this, "当前为最新版本",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SettingActivity.this, "检测失败,请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SettingActivity.this, "检测失败,请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SettingActivity.this, "检测失败,请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Receives the cache-clear result: success resets the label to "0KB", failure shows a toast,
	 * and any other what value only restores the label and hides the spinner.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			appCacheSize.setVisibility(View.VISIBLE);
			clearCacheProgressbar.setVisibility(View.GONE);
			switch (msg.what) {
			case AppConstant.HANDLER_TYPE_SUCCESS:
				cacheSize = "0KB";
				appCacheSize.setText(cacheSize);
				break;
			case AppConstant.HANDLER_TYPE_FAIL:
				Toast.makeText(SettingActivity.this, "清理缓存失败,请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void showTips() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so only the two buttons can close it.
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window dialogWindow = alertDialog.getWindow();
		// The custom layout is set after show() because the dialog installs its own content the
		// first time it is shown and would replace a layout set earlier.
		dialogWindow.setContentView(R.layout.alert_dialog_layout);

		if (display != null) {
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			// Screen width minus 60 pixels, e.g. a 720-pixel screen gives a 660-pixel dialog.
			lp.width = display.getWidth() - 60;
			alertDialog.getWindow().setAttributes(lp);
		}

		TextView titleTv = (TextView) dialogWindow.findViewById(R.id.title);
		TextView messageTv = (TextView) dialogWindow.findViewById(R.id.message);
		titleTv.setText("提示");
		messageTv.setText("你确定要清除图片缓存吗");

		Button ok = (Button) dialogWindow.findViewById(R.id.btn1);
		ok.setText("确 定");
		ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				// The size label stays hidden until mHandler gets the result.
				appCacheSize.setVisibility(View.GONE);
				clearCacheProgressbar.setVisibility(View.VISIBLE);
				UIHelper.clearAppCache(SettingActivity.this, mHandler);
			}
		});

		Button cancel = (Button) dialogWindow.findViewById(R.id.btn2);
		cancel.setText("取 消");
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Same dialog setup as showTips, but the confirm button logs out.
	 */
	private void showLogoutTips() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window dialogWindow = alertDialog.getWindow();
		dialogWindow.setContentView(R.layout.alert_dialog_layout);

		if (display != null) {
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			lp.width = display.getWidth() - 60;
			alertDialog.getWindow().setAttributes(lp);
		}

		TextView titleTv = (TextView) dialogWindow.findViewById(R.id.title);
		TextView messageTv = (TextView) dialogWindow.findViewById(R.id.message);
		titleTv.setText("提示");
		messageTv.setText("你确定要退出当前账户?");

		Button ok = (Button) dialogWindow.findViewById(R.id.btn1);
		ok.setText("确 定");
		ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				String mUsername = appContext
						.getProperty("lastcache_loginusername");
				// Removes the stored account for the cached username, then logs out; the views are
				// updated here because onResume does not run while the dialog closes.
				appContext.deleteAccount(mUsername);
				appContext.logOut();
				currentLoginAccount.setText("");
				logoutBtn.setVisibility(View.GONE);
				// Stores the literal string "null" as the device id, not a null reference.
				StringUtils.setDeviceId(SettingActivity.this, "null");
				Toast.makeText(SettingActivity.this, "已成功退出", Toast.LENGTH_SHORT)
						.show();
			}
		});

		Button cancel = (Button) dialogWindow.findViewById(R.id.btn2);
		cancel.setText("取 消");
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
