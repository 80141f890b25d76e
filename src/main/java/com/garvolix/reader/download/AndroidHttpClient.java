/*
 * HTTP client with the newInstance, execute and close shape that DownloadTask calls. Every GET is
 * readdressed through URLs.local before it is sent.
 */
package com.garvolix.reader.download;

import com.garvolix.reader.net.URLs;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Stand-in for android.net.http.AndroidHttpClient (gone from the SDK), which DownloadTask names
 * without an import: a plain GET through httpclient.
 */
public class AndroidHttpClient extends DefaultHttpClient {

	/**
	 * The user agent argument is ignored, and each call returns a new client.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient();
	}

	public HttpResponse execute(HttpGet get) throws IOException {
		return super.execute(new HttpGet(URLs.local(get.getURI().toString())));
	}

	/**
	 * Shuts down the connection manager, so this client cannot be reused afterwards.
	 */
	public void close() {
		getConnectionManager().shutdown();
	}
}
