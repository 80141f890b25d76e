/*
 * Login screen for library accounts that validates input, sends the credentials to
 * UIHelper.operateLoginVerify and handles the answer in mHandler. A successful login stores the
 * credentials, the auth code and the first card's details, then updates or caches the Account and
 * routes on through afterLoginIntent. Two stored properties, "rememberAccount" and "loginAuto",
 * drive the checkbox icons and whether initData prefills or auto-submits the saved credentials.
 * Another account path either hands off to an installed external client through an explicit intent
 * or opens WebAuth. That path's verification results come back through the public lHandler.
 */
package com.garvolix.reader.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.AppManager;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.Account;
import com.garvolix.reader.bean.CardInfo;
import com.garvolix.reader.bean.CardInfoResult;
import com.garvolix.reader.bean.EBookInfo;
import com.garvolix.reader.bean.LoginResult;
import com.garvolix.reader.bean.ULoginResult;
import com.garvolix.reader.oauth.OauthConfigs;
import com.garvolix.reader.oauth.WebAuth;
import com.garvolix.reader.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.yamin.reader.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private AppContext appContext;
	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;
	private ImageView login_sm;// 市民云账号登录图标
	private Button login_sm_btn;// 市民云账号登录
	private TextView login_sm_introduce;// 提示用户市民云账号可以使用平台
	private EditText loginUsername;
	private EditText loginPassword;
	private Button loginBtn;
	private Button registerBtn;
	private Button loginExperience;

	private FrameLayout progressBarLayout;
	private LinearLayout progressBarBgLayout;
	private TextView progressTipsText;

	/**
	 * Read from the "afterLoginTo" extra; 0 (the default) returns result 200 to the caller, 1
	 * opens BorrowedInfoActivity and 2 opens CaptureActivity after a successful login.
	 */
	private int afterLoginTo = 0;
	private String deviceid;
	private String fromTo;
	private EBookInfo eBookInfo;

	private TextView rememberAccount, loginAuto;
	/**
	 * Package name of the external account client; isInstalled checks for it to choose SSO over
	 * web authentication.
	 */
	private static final String PACKAGE_NAME = "mobi.w3studio.apps.android.shsmy.phone";
	/**
	 * Dispatches first on msg.arg1 (which operation finished), then on msg.what (success or
	 * error); messages with any other arg1 are ignored.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("incomplete-switch")
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case AppConstant.HANDLER_TYPE_LOGIN_VERIFY:// 登录验证
				// The button and spinner are restored before the outcome is checked, so the UI is
				// unlocked on success, on a rejected login and on an error alike.
				loginBtn.setEnabled(true);
				progressBarLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS:
					LoginResult loginResult = (LoginResult) msg.obj;
					// A null result, an empty auth code or the code "0" all count as rejected
					// credentials, and nothing is stored.
					if (loginResult == null
							|| StringUtils.isEmpty(loginResult.getmAuthResult())
							|| "0".equalsIgnoreCase(loginResult.getmAuthResult())) {
						Toast.makeText(LoginActivity.this,
								R.string.library_msg_login_fail,
								Toast.LENGTH_SHORT).show();
						return;
					}

					// 如果已登录
					if (appContext.isLogin()) {
						// Any existing session is closed first so the new account replaces it
						// instead of mixing with it.
						appContext.logOut();
					}
					// 登录成功
					String username = loginUsername.getText().toString().trim();
					String pwd = loginPassword.getText().toString().trim();
					// These cached values are what initData later reads to prefill the form or log
					// in automatically.
					appContext.setProperty("lastcache_loginusername", username);
					appContext.setProperty("lastcache_loginpwd", pwd);
					
					// 保存token
					UIHelper.putSharedPreference(appContext, "authcode",
							loginResult.getmAuthResult());
					// deviceid为空
					StringUtils.setDeviceId(LoginActivity.this, "null");

					// 获取借书证权限
					CardInfoResult cardInfoResult = loginResult
							.getCardInfoResult();
					StringBuilder sBuilder = new StringBuilder();
					// Only the first card in the list is used; with no cards, "funName" and
					// "funInfo" keep whatever values they already had.
					if (cardInfoResult != null
							&& cardInfoResult.getCardInfos().size() > 0) {
						CardInfo cardInfo = cardInfoResult.getCardInfos()
								.get(0);
						appContext.setProperty("funName",cardInfo.getFunName());
						appContext.setProperty("funInfo",cardInfo.getFunInfo());
					}

					String tempFunction = "";
					if (sBuilder.length() > 0) {
						tempFunction = sBuilder.toString().substring(0,
								sBuilder.length() - 1);
					}
					// Decides whether the account row already exists, which picks modifyAccount
					// (update) or cacheAccount (insert) below.
					boolean isAccountCached = appContext
							.isAccountCached(username);

					Account account = new Account();
					account.setCardNo(username);
					account.setUsername(username);
					account.setPassword(loginPassword.getText().toString()
							.trim());
					account.setCardCanRenew("");// 暂不保存此字段
					account.setCardFunction(tempFunction);
					account.setCardFunctionDuetime("");// 暂不保存此字段
					// Status 1 is written on every successful login.
					account.setStatus(1);
					if (isAccountCached) {
						appContext.modifyAccount(account);
					} else {
						appContext.cacheAccount(account);
					}
					appContext.loginVerifySuccess();
					afterLoginIntent();
					break;
				case AppConstant.HANDLER_TYPE_ERROR:// 出错
					AppException eVerify = (AppException) msg.obj;
					eVerify.makeToast(LoginActivity.this);

				}
			}
		}
	};

	/**
	 * 根据跳转而来的界面做判断，然后决定跳转到哪个界面
	 */
	private void afterLoginIntent() {
		// Any value other than 0, 1 or 2 opens nothing and sets no result, but the activity is
		// still finished below.
		switch (afterLoginTo) {
		case 0:// 正常登录操作，不要改
			setResult(200);
			break;
		case 1:// 从借阅查询而来，跳往借阅查询界面
			Intent borrowedInfoIntent = new Intent(this,
					BorrowedInfoActivity.class);
			startActivity(borrowedInfoIntent);
			break;
		case 2:// 从扫描而来，跳往扫描界面
			Intent scanInfoIntent = new Intent(this, CaptureActivity.class);
			startActivity(scanInfoIntent);
			break;
		}

		// finish当前activity
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * initView must run first because initIntent changes loginExperience and initData uses the
	 * fields; initData goes last because it may auto-submit a login.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		appContext = (AppContext) getApplication();

		initView();
		initIntent();
		initData();
		UIHelper.hideSoftInput(loginBtn);
	}

	private void initIntent() {
		Intent intent = getIntent();
		afterLoginTo = intent.getIntExtra("afterLoginTo", 0);
		deviceid = intent.getStringExtra("deviceid");
		fromTo = intent.getStringExtra("fromTo");
		eBookInfo = (EBookInfo) intent.getSerializableExtra("ebookInfo");

		String type = intent.getStringExtra("type");
		// && binds tighter than ||, so the experience button is hidden when type is "gone" or when
		// fromTo is "epub"; for example type null with fromTo "epub" hides it.
		if (type != null && type.trim().equals("gone") ||  (fromTo!=null&&fromTo.equals("epub"))) {
			loginExperience.setVisibility(View.GONE);
		} else {
			loginExperience.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		String remember = appContext.getProperty("rememberAccount");
		String loginusername = appContext
				.getProperty("lastcache_loginusername");
		String password = appContext.getProperty("lastcache_loginpwd");

		// Usernames containing "@mail.sh.cn" are never prefilled or auto-submitted, even when both
		// options are on.
		if (!StringUtils.isEmpty(loginusername)
				&& !loginusername.contains("@mail.sh.cn")
				&& remember.equalsIgnoreCase("yes")) {
			loginUsername.setText(loginusername);
		}
		// Auto-login follows the same steps as a manual submit: hide the keyboard, show the
		// spinner, disable the button, then verify through mHandler.
		if (appContext.getProperty("loginAuto").equalsIgnoreCase("yes")
				&& !StringUtils.isEmpty(loginusername)
				&& !StringUtils.isEmpty(password)
				&& !loginusername.contains("@mail.sh.cn")) {
			loginUsername.setText(loginusername);
			loginPassword.setText(password);
			UIHelper.hideSoftInput(loginBtn);
			progressBarLayout.setVisibility(View.VISIBLE);
			loginBtn.setEnabled(false);
			UIHelper.operateLoginVerify(appContext, loginusername, password,
					"Android", mHandler);
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		checkLogin();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void checkLogin() {}

	private void initView() {
		initHeadBar();
		initBody();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("登录");
		mainHeadBackBtn.setOnClickListener(this);

		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		// An alpha of 30 out of 255 makes the overlay background mostly see-through; its click
		// listener catches taps so they do not reach the form underneath.
		progressBarBgLayout.getBackground().setAlpha(30);
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("登录中");
	}

	private void initBody() {
		loginUsername = (EditText) findViewById(R.id.login_username);
		loginPassword = (EditText) findViewById(R.id.login_password);
		loginPassword.setOnKeyListener(new OnKeyDoneListener());
		loginBtn = (Button) findViewById(R.id.login_login);
		registerBtn = (Button) findViewById(R.id.login_register);
		loginExperience = (Button) findViewById(R.id.login_experience);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		loginExperience.setOnClickListener(this);
		login_sm = (ImageView) findViewById(R.id.login_sm);
		login_sm.setOnClickListener(this);
		login_sm_btn = (Button) findViewById(R.id.login_sm_btn);
		login_sm_btn.setOnClickListener(this);
		login_sm_introduce = (TextView) findViewById(R.id.login_sm_introduce);
		login_sm_introduce.setOnClickListener(this);
		rememberAccount = (TextView) findViewById(R.id.rememberAccount);
		loginAuto = (TextView) findViewById(R.id.loginAuto);
		rememberAccount.setOnClickListener(this);
		loginAuto.setOnClickListener(this);
		String login = appContext.getProperty("loginAuto");
		// On first run neither property exists, so both options default to "yes"; the local login
		// stays null, which the check below also shows as checked.
		if (login == null) {
			appContext.setProperty("loginAuto", "yes");
			appContext.setProperty("rememberAccount", "yes");
		}
		String remember = appContext.getProperty("rememberAccount");

		// Only the exact value "no" (any case) shows unchecked; null, empty or anything else shows
		// checked.
		if (!StringUtils.isEmpty(remember) && remember.equalsIgnoreCase("no")) {
			rememberAccount.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.app_cb_unchecked),
					null, null, null);
		} else {
			rememberAccount.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.app_cb_checked),
					null, null, null);
		}
		if (!StringUtils.isEmpty(login) && login.equalsIgnoreCase("no")) {
			loginAuto.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.app_cb_unchecked), null, null, null);
		} else {
			loginAuto.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.app_cb_checked), null, null, null);
		}

	}

	private void operateLoginSubmitClick() {
		// The raw text is sent here without trimming, while the success handler re-reads both
		// fields and trims them before caching.
		String username = loginUsername.getText().toString();
		String password = loginPassword.getText().toString();
		// The username is checked before the password, so only one message is shown when both are
		// empty.
		if (StringUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.library_msg_login_username_null,
					Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.library_msg_login_password_null,
					Toast.LENGTH_SHORT).show();
		} else {
			UIHelper.hideSoftInput(loginBtn);
			progressBarLayout.setVisibility(View.VISIBLE);
			loginBtn.setEnabled(false);
			UIHelper.operateLoginVerify(appContext, username, password,
					"Android", mHandler);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rememberAccount:
			// Any stored value other than "no" is treated as on, so a click turns it off and
			// writes "no".
			if (appContext.getProperty("rememberAccount").equalsIgnoreCase("no")) {
				appContext.setProperty("rememberAccount", "yes");
				rememberAccount.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.app_cb_checked),
						null, null, null);
			} else {
				appContext.setProperty("rememberAccount", "no");
				rememberAccount.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.app_cb_unchecked),
						null, null, null);
			}
			break;
		case R.id.loginAuto:
			if (appContext.getProperty("loginAuto").equalsIgnoreCase("no")) {
				appContext.setProperty("loginAuto", "yes");
				loginAuto.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.app_cb_checked),
						null, null, null);
			} else {
				appContext.setProperty("loginAuto", "no");
				loginAuto.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.app_cb_unchecked), null, null, null);
			}
			break;
			
		case R.id.login_login:
			operateLoginSubmitClick();
			break;
		case R.id.login_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_experience:
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Continue without logging in, using the device id from TelephonyManager as the
			// identity.
			String loginusername = tm.getDeviceId();
			StringUtils.setDeviceId(this, loginusername);
			// Result 20000 answers an "ebook" caller and 400 a "stackRoom" caller; for any other
			// fromTo the screen stays open.
			if (fromTo != null && fromTo.trim().equals("ebook")) {
				setResult(20000);
				finish();
			} else if (fromTo != null && fromTo.trim().equals("stackRoom")) {
				setResult(400);
				finish();
			}
			break;
		case R.id.login_sm_btn:
		case R.id.login_sm:
			otherAccountLogin();
			break;
		case R.id.login_sm_introduce:
			Intent intent_sm = new Intent(this, ShiminyunIntroduce.class);
			startActivity(intent_sm);
			break;
		case R.id.main_head_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void otherAccountLogin() {
		// Mobile data or Wi-Fi must be connected; otherwise only a toast is shown and the screen
		// stays open.
		if (ToolUtils.isMobileConnected(LoginActivity.this)
				|| ToolUtils.isWifiConnected(LoginActivity.this)) {

			if (isInstalled(this, PACKAGE_NAME)) {
				// 市民云客户端使用SSO登录方式
				startSSOOauth();
			} else {
				// 使用WEB版OAuth认证
				Intent intent = new Intent(this, WebAuth.class);
				startActivity(intent);
			}
			// The login screen closes right after either hand-off, so the login result never
			// returns here.
			this.finish();
		} else {
			Toast.makeText(LoginActivity.this, "请检查网络链接", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Passes the OAuth parameters plus this app's package name, callback activity class, action
	 * and category, so the external client knows which screen of this app to start when
	 * authorization finishes.
	 */
	private void startSSOOauth() {
		Bundle bundle = new Bundle();
		bundle.putString("client_id", OauthConfigs.CLIENT_ID);
		bundle.putString("response_type", OauthConfigs.RESPONSE_TYPE);
		bundle.putString("redirect_uri", OauthConfigs.REDIRECT_URI);
		bundle.putString("scope", OauthConfigs.SCOPE);
		bundle.putString("grant_type", OauthConfigs.GRANT_TYPE);
		bundle.putString("client_secret", OauthConfigs.CLIENT_SECRET);
		bundle.putString("package_name", "com.garvolix.reader");
		bundle.putString("full_className",
				"com.garvolix.reader.oauth.LoadingActivity");
		bundle.putString("action", "android.intent.action.LoadingActivity");
		bundle.putString("category", "android.intent.category.LoadingActivity");

		Intent mIntent = new Intent("android.intent.action.ThirdPartyCallActivity");
		mIntent.addCategory("android.intent.category.ThirdPartyCallActivity");

		// An explicit component is set so the intent can only reach that client's activity;
		// startActivity fails if the activity is missing, which is why isInstalled is checked
		// first.
		ComponentName comp = new ComponentName(
				"mobi.w3studio.apps.android.shsmy.phone",
				"mobi.w3studio.apps.android.shsmy.phone.ui.ThirdPartyCallActivity");
		mIntent.setComponent(comp);

		mIntent.putExtras(bundle);

		this.startActivity(mIntent);
	}

	public boolean isInstalled(Context context, String packageName) {

		/**
		 * PackageManager
		 * 
		 * 接口: 通过查询Package来获得一些系统正在运行的Activity/Service/内容提供者(ContentProvider)包的信息，
		 * 其（绝大部分）方法的参数带有flag标志位，
		 * 用GET_*和MATCH_*这样的常量来指定返回的信息包含那些内容 其中，MATCH_*这样的flag多是针对应用程序组件的 (比如对于一个activity
		 * intent， 表明一个activity的类是否可以基于这个intent属性被发现等)
		 */
		List<PackageInfo> packagesInfos = context.getPackageManager()
				.getInstalledPackages(0);

		// The installed package names are copied into a list and searched with contains; a null
		// package list gives an empty list and so false.
		List<String> packageNames = new ArrayList<String>();

		if (packagesInfos != null) {
			for (int i = 0; i < packagesInfos.size(); i++) {
				String packName = packagesInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName);

	}

	public class OnKeyDoneListener implements View.OnKeyListener {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-up of Enter submits and consumes the event; key-down and all other keys
			// return false and go on to the field.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_UP)) {
				UIHelper.hideSoftInput(v);
				operateLoginSubmitClick();
				return true;
			}
			return false;

		}
	}

	/**
	 * Handles results of the external account verification. Unlike mHandler, it does not touch the
	 * spinner or the login button.
	 */
	public Handler lHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case AppConstant.HANDLER_TYPE_ULOGIN_VERIFY:// 市民云登录验证
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS:
					ULoginResult uLoginResult = (ULoginResult) msg.obj;
					// The status code is stored on appContext before branching, so failures are
					// recorded too; 0 means success.
					appContext.ULogin = uLoginResult.getStatuscode();
					if (0 == uLoginResult.getStatuscode()) {
						appContext.loginUVerifySuccess();
						Toast.makeText(LoginActivity.this, "登录成功",
								Toast.LENGTH_SHORT).show();
					} else {
						String mesg = "登录失败，请稍后再试";
						// A non-empty info text from the server replaces the default failure
						// message.
						if (!StringUtils.isEmpty(uLoginResult.getInfo())) {
							mesg = uLoginResult.getInfo();
						}
						Toast.makeText(LoginActivity.this, mesg,
								Toast.LENGTH_SHORT).show();
					}

					break;
				case AppConstant.HANDLER_TYPE_ERROR:// 出错
					AppException eVerify = (AppException) msg.obj;
					eVerify.makeToast(LoginActivity.this);
					break;
				}
				break;
			// For the library request only the error case is handled; success messages are
			// ignored.
			case AppConstant.HANDLER_TYPE_GET_LIBRARY:
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_ERROR:// 出错
					AppException eVerify = (AppException) msg.obj;
					eVerify.makeToast(LoginActivity.this);
					break;
				}
			}
		}
	};
}
