/*
 * Runs an HTTP GET on a new background thread and reads the body as UTF-8. It parses the body with
 * Gson, first as SignState to check its flag and then as the class given to the constructor. It
 * reports back through an Android Handler.
 */
package com.garvolix.reader.net;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.zalratec.sign.SignState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestGet {
	/**
	 * These bases end in "?" so that callers can append query parameters before passing the full
	 * URL to GetData.
	 */
	private static final String Base = "http://e.library.example/jsonp/CreditApi/";
	// 获取数字阅读信用积分信息
	public static final String signCredit = Base + "signCredit.aspx?";
	public static final String CreditReport = Base + "CreditReport.aspx?";
	public static final String checksignCredit = Base + "checksignCredit.aspx?";
	private Gson gson = new Gson();
	private Class<?> cls;

	public RequestGet(Class<?> cls) {
		this.cls = cls;
	}

	/**
	 * The handler always gets exactly one Message. Its obj is an instance of cls when the flag is
	 * "true", and null for any other flag or any failure.
	 */
	public void GetData(final String req, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpGet get = new HttpGet(URLs.local(req));
				HttpClient client = new DefaultHttpClient();
				HttpResponse response;
				InputStream is = null;
				try {
					response = client.execute(get);

					is = response.getEntity().getContent();

					String resultString = InputStreamTOString(is, "UTF-8");
					// 通过gson把签名得分返回
					SignState state = gson.fromJson(resultString,
							SignState.class);
					String flag = state.getFlag();
					Message msg = new Message();
					// A missing flag makes getFlag() return null. The call then throws, and the
					// catch sends a null message.
					if (flag.equalsIgnoreCase("true")) {
						// This throws, and so sends a null message, when cls has no accessible
						// no-argument constructor.
						cls.newInstance();
						Object obj = gson.fromJson(resultString, cls);
						msg.obj = obj;
					}
					else				
						msg.obj = null;			
					handler.sendMessage(msg);
				} catch (Exception e) {
					System.out.println();
					Message msg = new Message();
						msg.obj = null;
					handler.sendMessage(msg);
				} finally {
					// Shutting down in finally releases the connection on both the success and
					// failure paths.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();

	}

	/**
	 * Reads 1 KB chunks until end of stream and decodes the whole buffer once. A multibyte
	 * character split across chunks therefore still decodes correctly.
	 */
	private String InputStreamTOString(InputStream in, String encoding)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		while ((count = in.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);
		return new String(outStream.toByteArray(), encoding);
	}
}
