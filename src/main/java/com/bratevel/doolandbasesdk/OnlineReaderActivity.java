/*
 * Displays a magazine's online trial pages. onCreate shows a progress dialog, creates the
 * PageDownloader and the reader view, and sends message 0 to ReaderHandler after 200 ms. The
 * downloader reports each page through onPageState, and openPage opens a downloaded page file with
 * MuPDFCore. onlineMag must be set before any page is opened.
 */
package com.bratevel.doolandbasesdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.common.bean.OnlineMag;
import com.bratevel.common.bean.OnlinePage;
import com.bratevel.common.log.Logger;
import com.bratevel.common.util.CommonUtil;
import com.bratevel.common.util.ProgressHelper;
import com.bratevel.magsdk.R;
import com.bratevel.reader.download.PageDownloadListener;
import com.bratevel.reader.download.PageDownloader;
import com.bratevel.view.reader.page.ReaderView;

import java.io.File;

/**
 * 在线试读阅读器
 */
public class OnlineReaderActivity extends Activity implements PageDownloadListener {
	
	Activity hostActivity;
	
	OnlineMag onlineMag;
	
	String magId;
	
	ProgressHelper progressHelper;
	
	PageDownloader pageController;
	
	ReaderView pageView;
	
	static void hideProgress(OnlineReaderActivity activity) {
		activity.progressHelper.dismiss();
	}
	
	public final MuPDFCore openPage(int page) {
		// page is 0-based and must lie within onlineMag.pages. A null entry, a missing file or an
		// exception from MuPDFCore all return null.
		OnlinePage pageData = this.onlineMag.pages.get(page);
		if (pageData != null) {
			try {
				String srcFile = CommonUtil.getPageFilePath(this.magId, pageData.fileName);
				if (new File(srcFile).exists()) {
					// The password input ends with the magId minus "b_" and the 1-based page
					// number after a fixed prefix; for example, magId b_42 and page 0 end in 42_1.
					String passcode = CommonUtil.makePassword("YOUR_PAGE_KEY_PREFIX_" + this.magId.replace("b_", "") + "_" + (page+1));
					return new MuPDFCore(srcFile, passcode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public final void onPageState(String mod, String pagePre, int pageState) {
		// pagePre carries the 1-based page number as text, so "5" maps to index 4.
		int index = Integer.valueOf(pagePre)-1;
		// State 0 shows a page and state 1 refreshes one; other states are ignored. Posting moves
		// the work onto the view's UI thread.
		switch (pageState) {
		case 0:
			if (pageView.canShowPage(index)) {
				pageView.post(new ShowPageRunnable(this, mod, pagePre, index));
			}
			break;

		case 1:
			Logger.log("mg", index + "-->");
			if (pageView.canRefreshPage(index)) {
				pageView.post(new RefreshPageRunnable(this, index));
			}
			break;
		}
	}
	
	public Runnable relayoutRunnable = new RelayoutRunnable(this);
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Removing the pending runnable first means a burst of changes within 500 ms triggers only
		// one relayout.
		uiHandler.removeCallbacks(relayoutRunnable);
		uiHandler.postDelayed(relayoutRunnable, 500);
	}
	
	private Handler uiHandler = new ReaderHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this;
		progressHelper = new ProgressHelper(this);
		magId = getIntent().getStringExtra("magId");
		
		pageController = new PageDownloader(this);
		progressHelper.show();
		
		pageView = new OnlineReaderView(this, this);
		setContentView(pageView);
		uiHandler.sendEmptyMessageDelayed(0, 200);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.fade_no, R.anim.right_out_anim);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pageController.pause();
	}
}
