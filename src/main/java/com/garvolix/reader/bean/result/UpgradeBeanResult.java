/*
 * Parses an update-check JSON reply by turning its checkUpdateResponse object into one UpgradeBean
 * stored on this result. Unlike the lenient bean parsers, it reads all six keys with the throwing
 * getters, so a reply missing any of them fails as a whole.
 */
package com.garvolix.reader.bean.result;

import com.garvolix.reader.AppException;
import com.garvolix.reader.bean.UpgradeBean;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

public class UpgradeBeanResult {
	/**
	 * parse never assigns this field, so it stays 0 unless a caller sets it.
	 */
	private int resultCode;

	private UpgradeBean upgradeBean;
	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public UpgradeBean getUpgradeBean() {
		return upgradeBean;
	}

	public void setUpgradeBean(UpgradeBean upgradeBean) {
		this.upgradeBean = upgradeBean;
	}

	/**
	 * Returns null for empty or null content. When checkUpdateResponse is absent or null, the
	 * result comes back with a null upgradeBean.
	 */
	public static UpgradeBeanResult parse(String content) throws IOException,
			AppException {
		UpgradeBeanResult upgradeBeanResult = null;
		if (StringUtils.isEmpty(content) == false
				&& "null".equalsIgnoreCase(content) == false) {
			upgradeBeanResult = new UpgradeBeanResult();
			try {
				JSONObject jb = new JSONObject(content);
				if (jb.isNull("checkUpdateResponse") == false) {
					JSONObject upgradeBeanObj = jb
							.getJSONObject("checkUpdateResponse");
					UpgradeBean upgradeBean = new UpgradeBean();
					// Each getter throws on a missing or null key, and the catch below turns that
					// into AppException.xml. A partly filled UpgradeBean is therefore never
					// returned.
					upgradeBean.setPlatform(upgradeBeanObj.getString("platform"));
					upgradeBean.setVersionCode(upgradeBeanObj.getInt("versionCode"));
					upgradeBean.setVersionDisplay(upgradeBeanObj.getString("versionDisplay"));
					upgradeBean.setLastUpdateTime(upgradeBeanObj.getString("lastUpdateTime"));
					upgradeBean.setUpdateContent(upgradeBeanObj.getString("updateContent"));
					upgradeBean.setDownloadUrl(upgradeBeanObj.getString("downloadUrl"));
					upgradeBeanResult.setUpgradeBean(upgradeBean);
				}
			} catch (Exception e) {
				throw AppException.xml(e);
			}
		}
		return upgradeBeanResult;
	}
}
