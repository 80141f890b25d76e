// A stand-in for the magazine SDK's PageDownloader: downloads a magazine's trial pages in order, on a pool
// thread, to CommonUtil.getPageFilePath, and tells the listener about each page.
package com.bratevel.reader.download;

import com.bratevel.common.bean.OnlinePage;
import com.bratevel.common.data.DataManager;
import com.bratevel.common.thread.ThreadPool;
import com.bratevel.common.util.CommonUtil;

import java.io.File;
import java.util.List;

public class PageDownloader {

	private final PageDownloadListener listener;
	private volatile boolean paused;

	public PageDownloader(PageDownloadListener listener) {
		this.listener = listener;
	}

	/** pages already on disk are not fetched again */
	public void start(final String magId, final List<OnlinePage> pages) {
		paused = false;
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < pages.size() && !paused; i++) {
					File file = new File(CommonUtil.getPageFilePath(magId, pages.get(i).fileName));
					File part = new File(file.getPath() + ".part");
					boolean ok = file.exists() || (DataManager.download(pages.get(i).url, part) && part.renameTo(file));
					listener.onPageState(magId, String.valueOf(i + 1), ok ? 0 : 1);
				}
			}
		});
	}

	/** stops after the page being downloaded */
	public void pause() {
		paused = true;
	}
}
