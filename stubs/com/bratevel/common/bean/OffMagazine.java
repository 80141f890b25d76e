// A stand-in for the magazine SDK's OffMagazine bean: a magazine added to the local shelf.
package com.bratevel.common.bean;

public class OffMagazine {

	private String magazineId;
	private String magazineName;
	private String coverPath;
	private String filePath;
	/** 1 downloading, 2 downloaded */
	private int downloadState;

	public OffMagazine(String magazineId, String magazineName, String coverPath, String filePath, int downloadState) {
		this.magazineId = magazineId;
		this.magazineName = magazineName;
		this.coverPath = coverPath;
		this.filePath = filePath;
		this.downloadState = downloadState;
	}

	public String getMagazineId() {
		return magazineId;
	}

	public String getMagazineName() {
		return magazineName;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getDownloadState() {
		return downloadState;
	}
}
