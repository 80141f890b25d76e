/*
 * Turns a device shake into a request for a book: once registered, accelerometer readings above a
 * threshold start UIHelper.operateUShake, and mHandler receives the reply, either opening
 * EBookDetailActivity with the returned book id or showing a toast. The count field links the two
 * sides, holding back new requests until a reply arrives.
 */
package com.garvolix.reader.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.bean.UShakeResult;
import com.garvolix.reader.ui.EBookDetailActivity;
import com.garvolix.reader.ui.UIHelper;

public class ShakeHelper implements SensorEventListener {
	private AppContext appContext;
	private SensorManager mSensorManager;
	private Vibrator vibrator;
	//记录请求状态，控制重力感应时的请求次数
	private int count;

	public ShakeHelper(AppContext appContext) {
		this.appContext = appContext;
		//获取系统传感器服务
		this.mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		//values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Each axis is compared in m/s², so resting gravity of about 9.8 on one axis does not
			// trigger, while a reading such as (2, 15, 9) does.
			if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14)) {
				// Further shakes while a request is pending only vibrate and send nothing.
				if (count == 0) {
					count++;
					String username = appContext.getProperty("lastcache_loginusername");
					UIHelper.operateUShake(appContext, username, mHandler);
				}
				//摇动时，震动指定时间
				vibrator.vibrate(500); //单位ms
			}
		}
	}

	public void unregister() {
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Must be paired with unregister(); the listener stays registered until then.
	 */
	public void register() {
		//注册加速度传感器监听
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 摇一摇请求的回调函数
	 */
	private Handler mHandler = new Handler() {
		// The no-argument Handler is bound to the looper of the thread that constructs
		// ShakeHelper, so replies are handled on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case AppConstant.HANDLER_TYPE_USHAKE:
					// count is reset before the result is checked, so success, error and any other
					// what value all let the next shake send a request.
					count = 0;
					switch (msg.what) {
						case AppConstant.HANDLER_TYPE_SUCCESS:// 摇一摇DIY 请求成功
							UShakeResult uShakeResult = (UShakeResult) msg.obj;
                            // A nonzero status code means nothing was found and only shows a
                            // toast.
                            if (uShakeResult.getStatuscode() == 0) {//读取成功
                            	String bookid = uShakeResult.getBookid();
                            	
                            	//跳转
                            	Intent intent = new Intent(appContext, EBookDetailActivity.class);
                				intent.putExtra("bookId", bookid);
                				// Starting an activity from a context that is not an Activity
                				// requires FLAG_ACTIVITY_NEW_TASK.
                				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                				appContext.startActivity(intent);                                
                            } else {
                            	Toast.makeText(appContext, "亲! 没有摇到任何东西，再接再励哦!", Toast.LENGTH_SHORT).show();
                            }
							break;
						case AppConstant.HANDLER_TYPE_ERROR:
							Toast.makeText(appContext, "没有摇到任何东西，再接再励哦!", Toast.LENGTH_SHORT).show();
							break;
					}
					break;
			}
		}
	};
}
