/*
 * Sends a SOAP XML string as a UTF-8 text/xml POST to the URL from the command's getUrl(), after
 * passing it through URLs.local, and returns the response body as a stream. Both public send
 * overloads build the HttpPost and hand it to doPost. doPost makes up to three attempts with a
 * one-second pause between failures. After the third failure it wraps the exception in
 * AppException. All attempts and all callers share one static HttpParams, which holds the
 * timeouts.
 */
package com.garvolix.reader.net;

import com.garvolix.ireader.webservice.CommonSoapCommand;
import com.garvolix.reader.AppException;
import com.garvolix.reader.net.soap.SoapCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpHelper {

	/**
	 * One instance for every call and thread; the timeouts are written into it at the start of
	 * each attempt, before a client is built from it.
	 */
	private static HttpParams httpParameters = new BasicHttpParams();

	public static InputStream send(CommonSoapCommand cmd, String soapRequest,
			String soapAddress) throws AppException {
		HttpPost httpPost = new HttpPost(URLs.local(cmd.getUrl()));
		return doPost(soapRequest, httpPost);
	}

	/**
	 * 该方法实现向HTTP服务器发送Http请求
	 * 
	 * @return 成功:返回输入流 失败:重试3次后抛出AppException
	 * @throws AppException
	 */
	public static InputStream send(SoapCommand cmd, String soapRequest,
			String soapAddress) throws AppException {
		HttpPost httpPost = new HttpPost(URLs.local(cmd.getUrl()));
		return doPost(soapRequest, httpPost);
	}

	/**
	 * time counts failed attempts, and a success breaks out of the loop at once. Example: fail,
	 * fail, succeed returns the stream after two one-second sleeps. Three failures throw on the
	 * third, with no third sleep.
	 */
	private static InputStream doPost(String soapRequest, HttpPost httpPost)
			throws AppException {
		InputStream is = null;
		int time = 0;
		do {
			try {
				// The connect timeout is 30 s and the socket read timeout is 20 s, both in
				// milliseconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);

				// 设置HTTP请求数据和参数
				StringEntity se = new StringEntity(soapRequest, "UTF-8");
				se.setContentType("text/xml");

				// 设置HTTP请求
				httpPost.setHeader("Content-Type",
						"text/xml; charset=utf-8");
				httpPost.setEntity(se);

				// Each attempt builds a fresh client, so no connection state carries over from a
				// failed attempt.
				HttpClient httpclient = new DefaultHttpClient(httpParameters);

				HttpResponse httpResponse = httpclient
						.execute(httpPost);

				HttpEntity entity = httpResponse.getEntity();
				is = entity.getContent();
				// The stream belongs to the live response, so the caller must read it and close
				// it.
				break;
			} catch (UnsupportedEncodingException e) {
				time++;
				if (time < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						// The interrupt flag is restored rather than swallowed, but the retry
						// still goes ahead.
						Thread.currentThread().interrupt();
					}
					continue;
				}
				e.printStackTrace();
				throw AppException.http(e);
			} catch (ClientProtocolException e) {
				time++;
				if (time < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
					continue;
				}
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IllegalStateException e) {
				time++;
				if (time < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
					continue;
				}
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if (time < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
					continue;
				}
				e.printStackTrace();
				// Only plain I/O failures, such as timeouts and refused connections, are reported
				// as network errors.
				throw AppException.network(e);
			}
		} while (time < 3);
		// Reached only through the break on success, so is is never null here unless the entity's
		// content is null.
		return is;
	}

}
