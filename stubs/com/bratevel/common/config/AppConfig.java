// A stand-in for the magazine SDK's AppConfig: the SDK's settings holder (no setting is read by the module).
package com.bratevel.common.config;

public class AppConfig {

	private static AppConfig instance;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
}
