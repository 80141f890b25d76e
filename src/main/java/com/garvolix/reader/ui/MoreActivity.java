/*
 * Shows the "more" screen: a back button, a sign-in badge in the header, and tiles that open the
 * credits, settings, help, registration and feedback screens. On every resume, checkLogin asks the
 * server whether the logged-in reader has signed in today and keeps the reply in checkSignCredit.
 * onClick uses that stored reply to decide whether to send a sign-in request. Both requests carry
 * the auth code kept in shared preferences, and their replies arrive on handlers that update the
 * badge text. Feedback data is synced once, when the activity is created.
 */
package com.garvolix.reader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalratec.sign.CheckSignCredit;
import com.zalratec.sign.SignCredit;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.net.RequestGet;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout moreItem2Layout;
	private FrameLayout moreItem3Layout;
	private FrameLayout moreItem4Layout;
	private FrameLayout moreItem5Layout;
	private FrameLayout moreItem1Layout;
	private FrameLayout moreItem6Layout;
	private TextView mainHeadTitle;
	private ImageButton mainHeadBackBtn;
	/**
	 * Filled lazily in checkLogin. The sign-in click relies on that having happened, which
	 * onResume ensures before any tap can arrive.
	 */
	private AppContext appContext = null;
	private TextView main_head_signin;
	private FeedbackAgent agent;
	/**
	 * The last status reply from checkLogin. It stays null until a reply arrives, and while it is
	 * null, tapping the badge does nothing.
	 */
	private CheckSignCredit checkSignCredit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		initView();
		syncUmFeedbackData();
	}

	private void syncUmFeedbackData() {
		agent = new FeedbackAgent(this);
		agent.sync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so the badge reflects a login or sign-in done on another screen.
		checkLogin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 检查当前的用户是否已登录，如果已登录，查询是否已签到并显示签到按钮；如果未登录，将main_head_signin不可见
	private void checkLogin() {
		if (appContext == null) {
			appContext = (AppContext) getApplication();
		}
		boolean isLogin = appContext.isLogin();
		if (isLogin) {
			// The stored auth code is sent as the GUID query parameter, and the reply is delivered
			// as a CheckSignCredit object.
			new RequestGet(CheckSignCredit.class).GetData("https://reader-portal.example/jsonp/CreditApi/checksignCredit.aspx?GUID=" + UIHelper.getSharedPreference(appContext, "authcode"),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.obj != null && msg.obj instanceof CheckSignCredit) {
								checkSignCredit = (CheckSignCredit) msg.obj;
								// A datediff of "0" (case ignored) shows the already-signed text;
								// any other value, for example "1", shows the sign-in prompt.
								if (checkSignCredit.getDatediff().equalsIgnoreCase("0")) {
									main_head_signin.setText("已签到");
								} else {
									main_head_signin.setText("签到");
								}
								main_head_signin.setVisibility(View.VISIBLE);
							} else {
								// A missing reply, or one of the wrong type, hides the badge.
								main_head_signin.setVisibility(View.GONE);
							}
						}
					});
		} else {
			// Without a session the badge is hidden, and checkSignCredit keeps whatever reply it
			// last held.
			main_head_signin.setVisibility(View.GONE);
		}
	}

	private void initView() {
		initHeadBar();
		initBody();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("更多");
		mainHeadBackBtn.setOnClickListener(this);
		main_head_signin = (TextView) findViewById(R.id.main_head_signin);
		main_head_signin.setOnClickListener(this);
	}

	private void initBody() {
		moreItem1Layout = (FrameLayout) findViewById(R.id.more_item1);
		moreItem2Layout = (FrameLayout) findViewById(R.id.more_item2);
		moreItem3Layout = (FrameLayout) findViewById(R.id.more_item3);
		moreItem4Layout = (FrameLayout) findViewById(R.id.more_item4);
		moreItem5Layout = (FrameLayout) findViewById(R.id.more_item5);
		moreItem6Layout = (FrameLayout) findViewById(R.id.more_item6);
		moreItem1Layout.setOnClickListener(this);
		moreItem2Layout.setOnClickListener(this);
		moreItem3Layout.setOnClickListener(this);
		moreItem4Layout.setOnClickListener(this);
		moreItem5Layout.setOnClickListener(this);
		moreItem6Layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
			finish();
			break;
		case R.id.main_head_signin:
			// 未签到时发起签到请求，按返回结果设置按钮文本并弹出提示
			if (checkSignCredit != null) {
				if (!checkSignCredit.getDatediff().equalsIgnoreCase("0")) {
					new RequestGet(SignCredit.class).GetData("https://reader-portal.example/jsonp/CreditApi/signCredit.aspx?GUID=" + UIHelper.getSharedPreference(appContext, "authcode"),
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if (msg.obj != null && msg.obj instanceof SignCredit) {
										SignCredit signCredit = (SignCredit) msg.obj;
										// A flag of "true" (case ignored) switches the text and
										// shows a one-button confirmation dialog; any other flag
										// restores the prompt text.
										if (signCredit.getFlag().equalsIgnoreCase("true")) {
											main_head_signin.setText("已签到");
											dialogDialerYes(MoreActivity.this, "签到成功", "确定", getResources().getColor(R.color.blue));
										} else {
											main_head_signin.setText("签到");
										}
									}
								}
							});
				}
			}
			break;
		case R.id.more_item1:// 积分
			Intent creditsIntent = new Intent(this, CreditsActivity.class);
			startActivity(creditsIntent);
			break;
		case R.id.more_item2:// 设置
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.more_item3:// 帮助
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.more_item4:// 注册
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.more_item5:// 意见反馈
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		default:
			break;
		}
	}

	/*
	 * * 创建带1个按钮的对话框
	 */
	private Dialog dialogDialerYes(Context context, String content, String btn, int btnColor) {
		// Builds a one-button dialog that closes when its button is pressed or when the user
		// touches outside it. The dialog is already showing when it is returned.
		final Dialog dialog = new Dialog(context, R.style.empty_dialog_style);
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_yes, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);// 点击空白处是否消失
		dialog.show();
		// These views are found in the inflated layout that was set as the dialog's content, so
		// they can be filled in after show().
		TextView title = (TextView) view.findViewById(R.id.dialer_title);
		title.setText(content);
		Button leftButton = (Button) view.findViewById(R.id.yes);
		leftButton.setText(btn);
		leftButton.setTextColor(btnColor);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.from_bottom_to_up);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Sets the width to two thirds of the display width, for example 1080 px gives 720 px.
		// Integer arithmetic multiplies first, so 1000 px gives 666 px.
		lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		window.setAttributes(lp);
		return dialog;
	}

}
