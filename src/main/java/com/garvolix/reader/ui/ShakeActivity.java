/*
 * Shake screen that listens to the accelerometer while it is in the foreground and turns a strong
 * shake into a request to UIHelper.operateUShake with the cached username. The reply arrives in
 * mHandler, which opens EBookDetailActivity with the returned book id or shows a toast. The count
 * field lets only one shake request run at a time: it is set when a request is sent and cleared
 * when a shake reply arrives. The sensor listener is registered in onResume and removed in onPause
 * and onStop.
 */
package com.garvolix.reader.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.UShakeResult;
import com.umeng.analytics.MobclickAgent;

/**
 * 摇一摇界面
 */
@SuppressWarnings("deprecation")
public class ShakeActivity extends BaseActivity implements View.OnClickListener,
		SensorEventListener {

	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;
	private SensorManager mSensorManager;
	private Vibrator vibrator;
	private Button fake_shake_button;
	/**
	 * 0 means no shake request is pending and 1 means one is. Only a message with arg1
	 * HANDLER_TYPE_USHAKE resets it, so if no such reply arrives, later shakes send nothing.
	 */
	private int count;
	private FrameLayout progressBarLayout;
	private LinearLayout progressBarBgLayout;
	private TextView progressTipsText;

	private AlertDialog alertDialog;
	private AppContext appContext;
	private WindowManager windowManager;
	private Display display;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shake_layout);

		appContext = (AppContext) getApplication();
		windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		initView();

		initIntent();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister calls in onPause and onStop, so sensor events only arrive
		// while the screen is in the foreground.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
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
		mainHeadTitle.setText("摇一摇");
		mainHeadBackBtn.setOnClickListener(this);

		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		progressBarBgLayout.getBackground().setAlpha(30);
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("获取数据中");
	}

	private void initBody() {
		fake_shake_button = (Button) findViewById(R.id.fake_shake_button);
		// The button sends the same request but skips the count check and the progress overlay, so
		// it can overlap a pending shake request; its reply still resets count.
		fake_shake_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = appContext
						.getProperty("lastcache_loginusername");
				UIHelper.operateUShake(appContext, username, mHandler);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back: {
			finish();
		}
			break;
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		// Accelerometer values include gravity (about 9.8 m/s^2), so a device at rest stays below
		// the threshold. Signs are dropped, e.g. values[1] = -15 gives 15 > 14 and counts as a
		// shake.
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {

			// a shake is any axis exceeding 14 m/s^2; only one request runs at a time
			if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
					.abs(values[2]) > 14)) {
				if (count == 0) {
					count++;
					String username = appContext
							.getProperty("lastcache_loginusername");
					progressBarLayout.setVisibility(View.VISIBLE);
					UIHelper.operateUShake(appContext, username, mHandler);
				}
				// Vibrates for 500 ms on every reading above the threshold, even while a request
				// is pending, so continued shaking keeps vibrating.
				vibrator.vibrate(500);
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dispatches on arg1 first; a message with any other arg1 is ignored, leaving the
			// overlay visible and count unchanged.
			switch (msg.arg1) {
			case AppConstant.HANDLER_TYPE_USHAKE:
				count = 0;
				progressBarLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS:
					UShakeResult uShakeResult = (UShakeResult) msg.obj;
					// Status code 0 means a book was found and its id is opened in the detail
					// screen; any other code gives the "nothing found" toast.
					if (uShakeResult.getStatuscode() == 0) {
						String bookid = uShakeResult.getBookid();
						Intent intent = new Intent(ShakeActivity.this,
								EBookDetailActivity.class);
						intent.putExtra("bookId", bookid);
						startActivity(intent);
					} else {
						Toast.makeText(ShakeActivity.this,
								"亲! 没有摇到任何东西，再接再励哦!", Toast.LENGTH_SHORT).show();
					}

					break;
				// Any what value other than success or error only hides the overlay and resets
				// count, with no toast.
				case AppConstant.HANDLER_TYPE_ERROR:
					Toast.makeText(ShakeActivity.this,
							"没有摇到任何东西，再接再励哦!", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			}
		}
	};

	/**
	 * Login prompt built the same way as the other dialogs: the custom layout is set after show()
	 * and sized to the screen width minus 60 pixels. Confirming opens LoginActivity.
	 */
	private void showLoginTips() {
		alertDialog = new AlertDialog.Builder(this).create();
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
		titleTv.setText("请先登录");
		messageTv.setText("摇一摇之前需先登录客户端");

		Button ok = (Button) dialogWindow.findViewById(R.id.btn1);
		ok.setText("登 录");
		ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent loginIntent = new Intent(ShakeActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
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
