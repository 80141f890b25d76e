/*
 * Shows only the loading layout when opened. It reads no Intent data and starts nothing on its
 * own.
 */
package com.garvolix.reader.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.garvolix.reader.R;

/**
 * Screen the city-account app calls back after its sign-in (LoginActivity.startSSOOauth).
 */
public class LoadingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
	}
}
