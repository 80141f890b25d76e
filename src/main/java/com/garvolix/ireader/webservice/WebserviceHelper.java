/*
 * Runs one SOAP call off the calling thread and reports the result through an Android Handler.
 * Each overload starts a new thread that builds a CommonSoapCommand from the bean and sends it
 * through ReaderServiceWebBase with an empty user header. It then pulls the requested tag's text
 * from the response with XMLToStringHelper and posts a Message back. The first overload uses a
 * fixed service address. The second uses the caller's webBase for both the command and the
 * address.
 */
package com.garvolix.ireader.webservice;

import android.os.Handler;
import android.os.Message;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppException;

// webservice请求辅助类
public class WebserviceHelper {
	/**
	 * Runs on a new thread and always sends one message. It is HANDLER_TYPE_SUCCESS with the tag's
	 * text, which is an empty string when the tag is absent, or HANDLER_TYPE_ERROR with the
	 * AppException.
	 */
	public static void requestWebService(final Object requestBean,
			final String methodName, final String tag, final Handler mHandler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				try {
					CommonSoapCommand command = new CommonSoapCommand(
							"http://ws.store.example/MWebService.asmx",
							methodName, requestBean);

					String tagText = null;
					try {
						ReaderServiceWebBase readerServiceWebBase = new ReaderServiceWebBase(
								"http://ws.store.example/MWebService.asmx", "");

						// 从流中提取标签内容
						XMLToStringHelper xmlToStringHelper = new XMLToStringHelper(
								tag);
						tagText = xmlToStringHelper.parse(readerServiceWebBase
										.send(command));
					} catch (Exception e) {
						// An AppException from parsing passes through unchanged. Any other
						// exception, such as an IOException while reading or closing the stream,
						// becomes a network AppException, so the outer catch only ever sees
						// AppException.
						if (e instanceof AppException)
							throw (AppException) e;
						throw AppException.network(e);
					}

					msg.what = AppConstant.HANDLER_TYPE_SUCCESS;
					msg.obj = tagText;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = AppConstant.HANDLER_TYPE_ERROR;
					msg.obj = e;
				}
				// sendMessage queues the message for the handler's own thread, so handleMessage
				// does not run on this worker thread.
				mHandler.sendMessage(msg);

			}
		}.start();
	}

	public static void requestWebService(final String webBase,
			final Object requestBean, final String methodName, final String tag,
			final Handler mHandler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				try {
					CommonSoapCommand command = new CommonSoapCommand(webBase,
							methodName, requestBean);

					String tagText = null;
					try {
						ReaderServiceWebBase readerServiceWebBase = new ReaderServiceWebBase(
								webBase, "");

						// 从流中提取标签内容
						XMLToStringHelper xmlToStringHelper = new XMLToStringHelper(
								tag);
						tagText = xmlToStringHelper.parse(readerServiceWebBase
										.send(command));
					} catch (Exception e) {
						// Same wrapping as in the first overload, so callers of either see the
						// same two message kinds.
						if (e instanceof AppException)
							throw (AppException) e;
						throw AppException.network(e);
					}

					msg.what = AppConstant.HANDLER_TYPE_SUCCESS;
					msg.obj = tagText;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = AppConstant.HANDLER_TYPE_ERROR;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);

			}
		}.start();
	}
}
