/*
 * Shows the locally cached reader-card accounts in a list and lets the user switch to an inactive
 * account or remove one. Tapping an account whose status is 0 stores its name and password in
 * fields, shows the progress overlay and starts a login check that reports back through mHandler.
 * On success the handler ends any current session, saves the credentials, auth code and card data,
 * marks the account active in the cache and reloads the list. Long-pressing an inactive account
 * records its name and opens a confirmation dialog whose OK button deletes it from the cache. The
 * adapter shares the accounts list, which is cleared and refilled from appContext after each
 * change.
 */
package com.garvolix.reader.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.adapter.AccountListAdapter;
import com.garvolix.reader.bean.Account;
import com.garvolix.reader.bean.CardInfo;
import com.garvolix.reader.bean.CardInfoResult;
import com.garvolix.reader.bean.LoginResult;
import com.garvolix.reader.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
	private AppContext appContext;

	private TextView mainHeadTitle;
	private ImageButton mainHeadBackBtn;
	private ListView accountListView;

	private FrameLayout progressBarLayout;
	private LinearLayout progressBarBgLayout;
	private TextView progressTipsText;

	private List<Account> accounts = new ArrayList<Account>();

	private AccountListAdapter accountListAdapter;

	private EditText loginUsername;

	private EditText loginPassword;

	private Display display; // 屏幕对象

	private WindowManager windowManager;

	private String pwd = "";
	private String mUsername = "";

	/**
	 * Dispatches on msg.arg1 first, then on msg.what; only login-check messages are handled. The
	 * overlay is hidden for both success and error before the result is read, and on error msg.obj
	 * must be an AppException.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case AppConstant.HANDLER_TYPE_LOGIN_VERIFY:
				progressBarLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS:
					LoginResult loginResult = (LoginResult) msg.obj;
					// A login counts as successful only when the auth result is non-null,
					// non-empty and not "0" (case-insensitive); anything else shows the failure
					// toast.
					if (loginResult != null
							&& !StringUtils.isEmpty(loginResult
									.getmAuthResult())
							&& !"0".equalsIgnoreCase(loginResult
									.getmAuthResult())) {
						// Any existing session is ended before the new account's credentials and
						// auth code are stored.
						if (appContext.isLogin()) {
							appContext.logOut();
						}
						// mUsername and pwd were set by the item-click listener before the request
						// was sent, so they describe the account being switched to.
						appContext.setProperty("lastcache_loginusername",
								mUsername);
						appContext.setProperty("lastcache_loginpwd", pwd);
						UIHelper.putSharedPreference(appContext, "authcode",
								loginResult.getmAuthResult());
						CardInfoResult cardInfoResult = loginResult
								.getCardInfoResult();
						// Only the first card in the result supplies funName and funInfo; with no
						// card those properties keep their earlier values.
						if (cardInfoResult != null
								&& cardInfoResult.getCardInfos().size() > 0) {
							CardInfo cardInfo = cardInfoResult.getCardInfos()
									.get(0);
							appContext.setProperty("funName",
									cardInfo.getFunName());
							appContext.setProperty("funInfo",
									cardInfo.getFunInfo());
						}

						// 判断账号缓存层是否已经存在该账号,如果存在则更新,不存在则添加;
						boolean isAccountCached = appContext
								.isAccountCached(mUsername);
						Account account = new Account();
						// The card number is filled from the username, and the renewal and
						// function fields are reset to empty strings.
						account.setCardNo(mUsername);
						account.setUsername(mUsername);
						account.setPassword(pwd);
						account.setCardCanRenew("");
						account.setCardFunction("");
						account.setCardFunctionDuetime("");
						// 将当前切换账号设为激活状态
						account.setStatus(1);
						if (isAccountCached) {
							appContext.modifyAccount(account);
						} else {
							appContext.cacheAccount(account);
						}
						appContext.loginVerifySuccess();
						// 刷新对应的listivew数据源
						accounts.clear();
						accounts.addAll(appContext.getAccounts());
						accountListAdapter.notifyDataSetChanged();

						Toast.makeText(AccountActivity.this, "账号切换成功", Toast.LENGTH_SHORT)
								.show();

					} else {
						Toast.makeText(AccountActivity.this,
								R.string.library_msg_login_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				case AppConstant.HANDLER_TYPE_ERROR:
					((AppException) msg.obj).makeToast(AccountActivity.this);

					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_administer_layout);

		// The display is captured before initView so that showTips can size its dialog from the
		// screen width.
		appContext = (AppContext) getApplication();
		windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();

		initView();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("读者证账号管理");

		mainHeadBackBtn.setOnClickListener(this);

		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		// Alpha 30 of 255 leaves the overlay background mostly transparent. The click listener
		// makes it clickable, and onClick has no case for its id, so taps on it do nothing.
		progressBarBgLayout.getBackground().setAlpha(30);
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("切换中");

		accountListView = (ListView) findViewById(R.id.library_account_list);

		// The adapter is built on this list, so later changes to accounts followed by
		// notifyDataSetChanged update the view.
		accounts.addAll(appContext.getAccounts());
		accountListAdapter = new AccountListAdapter(this, accounts);
		accountListView.setAdapter(accountListAdapter);

		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Account account = accounts.get(position);
				// Only accounts with status 0 can be switched to, so tapping the active account
				// (status 1 after a switch) does nothing. The card number, not the username, is
				// sent for verification.
				if (account.getStatus() == 0) {
					pwd = account.getPassword();
					mUsername = account.getUsername();
					progressBarLayout.setVisibility(View.VISIBLE);
					UIHelper.operateLoginVerify(appContext,
							account.getCardNo(), account.getPassword(),
							"Android", mHandler);
				}
			}
		});

		accountListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Account account = accounts.get(position);
						// Deletion is offered only for inactive accounts. Returning true marks
						// every long press as handled, so no item click follows it.
						if (account.getStatus() == 0) {
							mUsername = account.getUsername();
							showTips();
						}
						return true;
					}
				});
	}

	/**
	 * Removes the account named by mUsername, which the long-press listener set just before
	 * opening the dialog, then reloads the list in place.
	 */
	private void delAccount() {
		appContext.deleteAccount(mUsername);
		// 刷新对应的listivew数据源
		accounts.clear();
		accounts.addAll(appContext.getAccounts());
		accountListAdapter.notifyDataSetChanged();
	}

	/**
	 * 功能：show alertDialog common style
	 */
	private void showTips() {
		// Cancelable is false, so only the two buttons close the dialog. The window's content view
		// is set after show() so the custom layout replaces the default alert content created
		// during show.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.show();

		Window dialogWindow = alertDialog.getWindow();
		dialogWindow.setContentView(R.layout.alert_dialog_layout);

		if (display != null) {
			WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
			// The width is the screen width less 60 pixels, for example 1080 gives 1020. If
			// display is null, the layout's default width is kept.
			lp.width = display.getWidth() - 60;
			alertDialog.getWindow().setAttributes(lp);
		}

		TextView titleTv = (TextView) dialogWindow.findViewById(R.id.title);
		TextView messageTv = (TextView) dialogWindow.findViewById(R.id.message);
		titleTv.setText("提示");
		messageTv.setText("您确定要移除该账号?");

		Button ok = (Button) dialogWindow.findViewById(R.id.btn1);
		ok.setText("确 定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is deleted before the dialog closes; the cancel button only
				// dismisses.
				delAccount();
				alertDialog.dismiss();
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
		switch (v.getId()) {
		case R.id.main_head_back:
			finish();
			break;
		}
	}
}
