/*
 * Plain holder for one update description: platform, a display version string, an integer version
 * code, a last-update time string, change notes and a download URL. UpgradeBeanResult.parse fills
 * it from the checkUpdateResponse object. It has no logic of its own, and its fields stay null or
 * 0 until set.
 */
package com.garvolix.reader.bean;

public class UpgradeBean {

	private String platform;
	private String versionDisplay;
	/**
	 * Held as an int, unlike versionDisplay, so versions compare numerically.
	 */
	private int versionCode;
	private String lastUpdateTime;
	private String updateContent;
	private String downloadUrl;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getVersionDisplay() {
		return versionDisplay;
	}

	public void setVersionDisplay(String versionDisplay) {
		this.versionDisplay = versionDisplay;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
