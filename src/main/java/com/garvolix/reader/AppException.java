/*
 * Wraps a lower-level exception with a one-byte category and turns that category into a short
 * toast for the user. Instances come only from the static factories, where network() checks the
 * cause's class to pick the network, socket or HTTP category, and makeToast maps the stored
 * category to a string resource.
 */
package com.garvolix.reader;

import android.content.Context;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 应用程序异常：按类型给出提示
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * These category codes are stored in type. TYPE_XML has no case of its own in makeToast, so it
	 * shows the default message.
	 */
	private final static byte TYPE_NETWORK = 0x01;
	private final static byte TYPE_SOCKET = 0x02;
	private final static byte TYPE_HTTP_ERROR = 0x03;
	private final static byte TYPE_XML = 0x04;
	private final static byte TYPE_IO = 0x05;

	private byte type;

	private AppException(byte type, Exception excp) {
		super(excp);
		this.type = type;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		int msg;
		switch (type) {
		case TYPE_NETWORK:
			msg = R.string.network_not_connected;
			break;
		case TYPE_SOCKET:
			msg = R.string.socket_exception_error;
			break;
		case TYPE_HTTP_ERROR:
			msg = R.string.http_exception_error;
			break;
		case TYPE_IO:
			msg = R.string.io_exception_error;
			break;
		default:
			msg = R.string.app_run_code_error;
			break;
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, e);
	}

	/**
	 * UnknownHostException and ConnectException both mean no connection. Any other SocketException
	 * is a socket error. Everything else, null included, goes to http(e).
	 */
	public static AppException network(Exception e) {
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, e);
		} else if (e instanceof SocketException) {
			return new AppException(TYPE_SOCKET, e);
		}
		return http(e);
	}
}
