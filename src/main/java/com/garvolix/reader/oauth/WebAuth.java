/*
 * Activity that only inflates the web sign-in layout. It reads no extras and handles no result
 * itself.
 */
package com.garvolix.reader.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.garvolix.reader.R;

/**
 * Web sign-in page of the city account (its sign-in service is another maker's and is not part
 * of this app).
 */
public class WebAuth extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_auth);
	}
}
