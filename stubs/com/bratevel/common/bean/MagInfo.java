// A stand-in for the magazine SDK's MagInfo bean: one magazine issue as the magazine server sends it.
package com.bratevel.common.bean;

public class MagInfo {

	public String id;
	public String title;
	public String coverUrl;
	public String pubDate;
	public String description;
	public int onlineFlag;
	public int articleFlag;
	public String seriesId;

	@Override
	public String toString() {
		return id + " " + title + " " + pubDate;
	}
}
