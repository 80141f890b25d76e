// A stand-in for the magazine SDK's PageDownloadListener: hears how each trial page download ended.
package com.bratevel.reader.download;

public interface PageDownloadListener {

	/** mod: the magazine id; pagePre: the page number (from 1); pageState: 0 page file ready, 1 download failed */
	void onPageState(String mod, String pagePre, int pageState);
}
