/*
 * Base screen that listens, from onCreate to onDestroy, for the seven download and decode
 * broadcasts sent by EpubDownloadService. It forwards each one to an abstract hook, passing the
 * book name from the getKeyOfBookName() extra. Subclasses only implement the hooks.
 */
package com.garvolix.reader.epub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garvolix.reader.ui.BaseActivity;

/**
 * 监听各类广播
 */
public abstract class EpubActivity extends BaseActivity{

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// For pdzx downloads, the success and progress broadcasts carry the id with a
				// "pdzx_" prefix, while the start and failure broadcasts carry the bare id.
				String epubName = intent
						.getStringExtra(EpubDownloadService.getKeyOfBookName());
				if (action.equals(IEpubAction.DOWNLOAD_START)) {
					onDownloadStart(epubName);
				} else if (action.equals(IEpubAction.DOWNLOAD_SUCCESS)) {
					onDownloadSuccess(epubName);
				} else if (action.equals(IEpubAction.DOWNLOAD_PROCESS)) {
					// The service puts a 0–100 percentage under "process"; 0 is used when the
					// extra is absent.
					onDownloadProcess(epubName,
							intent.getIntExtra("process", 0));
				} else if (action.equals(IEpubAction.DOWNLOAD_FAIL)) {
					onDownloadFail(epubName);
				} else if (action.equals(IEpubAction.DECODE_START)) {
					onDecodeStart(epubName);
				} else if (action.equals(IEpubAction.DECODE_SUCCESS)) {
					onDecodeSuccess(epubName);
				} else if (action.equals(IEpubAction.DECODE_FAIL)) {
					onDecodeFail(epubName);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(IEpubAction.DOWNLOAD_START);
		filter.addAction(IEpubAction.DOWNLOAD_SUCCESS);
		filter.addAction(IEpubAction.DOWNLOAD_PROCESS);
		filter.addAction(IEpubAction.DOWNLOAD_FAIL);
		filter.addAction(IEpubAction.DECODE_START);
		filter.addAction(IEpubAction.DECODE_SUCCESS);
		filter.addAction(IEpubAction.DECODE_FAIL);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Without this call, a destroyed activity would
		// leave its receiver registered.
		unregisterReceiver(receiver);
	}

	protected abstract void onDownloadStart(String epubName);

	protected abstract void onDownloadSuccess(String epubName);

	protected abstract void onDownloadProcess(String epubName, int process);

	protected abstract void onDownloadFail(String epubName);

	protected abstract void onDecodeStart(String epubName);

	protected abstract void onDecodeSuccess(String epubName);

	protected abstract void onDecodeFail(String epubName);

}
