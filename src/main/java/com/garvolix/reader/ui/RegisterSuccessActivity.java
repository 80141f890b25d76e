/*
 * Shows the newly registered user name and lets the user log in with it in one step. initIntent
 * reads the "username" and "idno" extras into username and pwd, and doLogin sends them to
 * UIHelper.operateLoginVerify with mHandler as the callback. While a request runs, the progress
 * overlay is shown and the login button is disabled; the handler undoes both when the answer
 * arrives. On a valid result it stores the credentials and auth code, caches or updates the
 * Account, marks the context as logged in, and closes both this screen and RegisterActivity.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.garvolix.reader.bean.LoginResult;
import com.garvolix.reader.util.StringUtils;

public class RegisterSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private AppContext appContext;

	private TextView mainHeadTitle;
	private ImageButton mainHeadBackBtn;
	private FrameLayout progressBarLayout;
	private LinearLayout progressBarBgLayout;
	private TextView progressTipsText;
	private TextView userName;
	private TextView dueTime;
	private Button loginBtn;
	
	/**
	 * Filled from the launching Intent; pwd comes from the "idno" extra and is both sent for
	 * verification and saved as the cached password.
	 */
	private String username,pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success_layout);
		appContext = (AppContext) getApplication();
		// initView must run before initIntent, because initIntent writes into the userName view
		// that initBody binds.
		initView();
		initIntent();
	}
	
	private void initIntent(){
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		pwd = intent.getStringExtra("idno");
		userName.setText(username);
	}

	private void initView() {
		initHeadBar();
		initBody();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("结果");
		mainHeadBackBtn.setOnClickListener(this);
		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		// setAlpha(30) on the 0–255 scale makes the overlay background mostly transparent. The
		// listener set next makes the overlay clickable, so taps on it reach onClick, match no
		// case, and do not reach the views beneath.
		progressBarBgLayout.getBackground().setAlpha(30);
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("登录中");
	}
	
	private void initBody(){
		userName = (TextView) findViewById(R.id.username);
		dueTime = (TextView) findViewById(R.id.due_time);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
			finish();
			break;
		case R.id.login_btn:
			doLogin();
			break;
		}
	}
	
	/**
	 * Reacts only to messages whose arg1 is HANDLER_TYPE_LOGIN_VERIFY; what then tells success
	 * from error. Both outcomes first re-enable the button and hide the overlay that doLogin
	 * showed, so a failed attempt can be retried.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			// login verify request
			case AppConstant.HANDLER_TYPE_LOGIN_VERIFY:
				loginBtn.setEnabled(true);
				progressBarLayout.setVisibility(View.GONE);
				switch (msg.what) {
	             // result data
	             case AppConstant.HANDLER_TYPE_SUCCESS:
	            	LoginResult loginResult = (LoginResult)msg.obj;
	            	// A null result, an empty auth result or the value "0" counts as a failed
	            	// login: a toast is shown and nothing is stored.
	            	if(loginResult == null || 
	            			StringUtils.isEmpty(loginResult.getmAuthResult()) || 
	            			"0".equalsIgnoreCase(loginResult.getmAuthResult())) {
						Toast.makeText(RegisterSuccessActivity.this, R.string.library_msg_login_fail, Toast.LENGTH_SHORT).show();
						return;
					}
					// Any earlier session is logged out before the cached login name, password and
					// auth code are replaced with this user's.
					if(appContext.isLogin()){
						appContext.logOut();
					}
					appContext.setProperty("lastcache_loginusername", username);
					appContext.setProperty("lastcache_loginpwd", pwd);
					UIHelper.putSharedPreference(appContext, "authcode", loginResult.getmAuthResult());
					 
					CardInfoResult cardInfoResult = loginResult.getCardInfoResult();
					// Only the first card's funName and funInfo are saved; when there are no cards
					// these properties are not touched here.
					if(cardInfoResult != null && cardInfoResult.getCardInfos().size() > 0){
						CardInfo cardInfo = cardInfoResult.getCardInfos().get(0);
						appContext.setProperty("funName", cardInfo.getFunName());
						appContext.setProperty("funInfo", cardInfo.getFunInfo());
					}
					String tempFunction = "";
					// The Account uses the user name as its card number, has empty renew and
					// function fields, and status 1. isAccountCached chooses between updating the
					// existing entry and caching a new one.
					boolean isAccountCached = appContext.isAccountCached(username);
					Account account = new Account();
	            	account.setCardNo(username);
	            	account.setUsername(username);
	            	account.setPassword(pwd);
	            	account.setCardCanRenew("");
	            	account.setCardFunction(tempFunction);
	            	account.setCardFunctionDuetime("");
	            	account.setStatus(1);
	            	if(isAccountCached){
	            		appContext.modifyAccount(account);
	            	}else{
	            		appContext.cacheAccount(account);
	            	} 
	            	 
					appContext.loginVerifySuccess();
					Toast.makeText(RegisterSuccessActivity.this, R.string.library_msg_login_success, Toast.LENGTH_SHORT).show();
					
					// Also finishes the RegisterActivity instance held by AppManager, so going
					// back after login does not return to the registration form.
					AppManager.getAppManager().finishActivity(RegisterActivity.class);
					RegisterSuccessActivity.this.finish();
	                 break;
	             // request failed
	             case AppConstant.HANDLER_TYPE_ERROR:
	                 ((AppException)msg.obj).makeToast(RegisterSuccessActivity.this);
	                 break;
	             }
				break;
			}
		 };
	};

	private void doLogin() {
		progressBarLayout.setVisibility(View.VISIBLE);
		loginBtn.setEnabled(false);
		// The overlay and disabled button set above stay until mHandler receives the result, which
		// prevents a second login request being sent meanwhile.
		UIHelper.operateLoginVerify(appContext, username, pwd, "Android", mHandler);
	}
}
