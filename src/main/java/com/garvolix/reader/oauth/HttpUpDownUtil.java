/*
 * Blocking HTTP helpers built on Apache DefaultHttpClient, plus a check of the active network
 * type. Each byte-level method builds a fresh client. It sets the connect timeout from
 * REQUEST_TIMEOUT and the read timeout from the caller, then adds headers and the shared
 * cookieString. It reads the whole response body into memory, rebuilds cookieString from cookies
 * the response set, and shuts the client down. The String overloads only add a default timeout or
 * decode those bytes with INPUT_URL_ENCODING. Because cookieString is static and overwritten after
 * each request, a cookie received by one call is sent on every later GET, POST or upload.
 */
package com.garvolix.reader.oauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUpDownUtil {

	private static String TAG = "HttpUpDownUtil";

	/**
	 * Codes returned by getNetWorkType; NET_NULL covers both no active network and any network
	 * that is neither mobile nor Wi-Fi.
	 */
	public static int NET_WIFI = 1;
	public static int NET_MOBILENET = 2;
	public static int NET_NULL = 3;

	/**
	 * Charset used by the String wrappers to decode response bytes; request parameters are always
	 * encoded as UTF-8, independent of these fields.
	 */
	public static String INPUT_URL_ENCODING = "utf-8";
	public static String URL_ENCODING = "utf-8";

	/**
	 * Value of the Cookie header sent on every request when non-null and non-empty; each request
	 * may replace it with the cookies its response set.
	 */
	public static String cookieString = null;

	// 网络请求超时时间
	public static int REQUEST_TIMEOUT = 1000 * 10;
	/**
	 * REQUEST_OS_TIMEOUT (30 000 ms) is the read timeout the three-argument GET and POST overloads
	 * pass down; the other two are 60 000 and 200 000 ms, available as socketTimeOut values.
	 */
	public static int REQUEST_OS_TIMEOUT = 1000 * 30;
	public static int REQUEST_OS_TIMEOUT_FORMAIL = 1000 * 60;
	public static int REQUEST_OS_FILE_DOWNLOAD_TIMEOUT = 1000 * 200;

	/**
	 * 获取网络连接类型
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetWorkType(Context context) {

		// Starts at NET_NULL so a connected network of another type, such as Ethernet, falls
		// through unchanged.
		int type = NET_NULL;

		try {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				int nType = mNetworkInfo.getType();
				if (nType == ConnectivityManager.TYPE_MOBILE) {
					type = NET_MOBILENET;
				} else if (nType == ConnectivityManager.TYPE_WIFI) {
					type = NET_WIFI;
				}
			}// end if(mNetworkInfo!=null)
			else {
				type = NET_NULL;
			}
		} catch (Exception e) {
			e.printStackTrace();
			type = NET_NULL;
		}

		return type;
	}// end getNetWorkType

	/**
	 * 网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unused")
	public static boolean isNetworkAvailable(Context context) {
		return true;
	}

	public static String downWithGetMethod(String url,
			Map<String, String> paraMap, Map<String, String> headerMap) {
		// Uses the 30 000 ms read timeout; the connect timeout is fixed at REQUEST_TIMEOUT.
		return downWithGetMethod(url, paraMap, headerMap, REQUEST_OS_TIMEOUT);
	}

	public static String downWithGetMethod(String url,
			Map<String, String> paraMap, Map<String, String> headerMap,
			int socketTimeOut) {
		Log.e(TAG, "---- getMethod start -----");
		String getData = null;
		byte[] getDataByte = downWithGetMethodByte(url, paraMap, headerMap,
				socketTimeOut);
		// A null byte result, meaning the request failed, gives a null String; a failed decode
		// also leaves null.
		if (getDataByte != null) {
			try {
				getData = new String(getDataByte, INPUT_URL_ENCODING);
				Log.e(TAG, "getData:" + getData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e(TAG, "---- getMethod end -----");
		Log.e(TAG, "    ");
		Log.e(TAG, "    ");
		return getData;
	}

	@SuppressWarnings("deprecation")
	public static byte[] downWithGetMethodByte(String url,
			Map<String, String> paraMap, Map<String, String> headerMap,
			int socketTimeOut) {

		Log.e(TAG, "    ## byte getMethod start ####");
		Log.e(TAG, "    url:" + url);
		DefaultHttpClient httpclient = null;
		byte[] httpResult = null;

		try {
			httpclient = new DefaultHttpClient();

			// The connect timeout is always REQUEST_TIMEOUT (10 000 ms). Only the read timeout
			// comes from the caller.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, socketTimeOut);

			// 处理get请求的参数部分
			if (paraMap != null && paraMap.size() > 0) {
				// Builds the query from the map's iteration order, encoding values but not keys,
				// e.g. {q:"a b", n:"2"} appends "?q=a+b&n=2" to the url.
				String para = "";
				for (Map.Entry<String, String> entry : paraMap.entrySet()) {
					// An empty para marks the first pair, which gets no leading "&".
					if (para.equalsIgnoreCase("")) {
						para = entry.getKey()
								+ "="
								+ URLEncoder.encode(entry.getValue(), "UTF-8");
					} else {
						para = para
								+ "&"
								+ entry.getKey()
								+ "="
								+ URLEncoder.encode(entry.getValue(), "UTF-8");
					}
					Log.e(TAG, "para---" + entry.getKey() + ":"
							+ entry.getValue());
				}
				url += "?" + para;
			}

			// The URL, query included, goes through URLs.local before the request is built.
			HttpGet httpget = new HttpGet(com.garvolix.reader.net.URLs.local(url));
			String headerKey;
			if (headerMap != null) {
				for (Iterator<String> it = headerMap.keySet().iterator(); it
						.hasNext();) {
					headerKey = it.next().toString();
					// Null or empty keys are skipped; header values are logged as "<set>" so they
					// do not reach the log.
					if (headerKey != null && !headerKey.equalsIgnoreCase("")) {
						httpget.setHeader(headerKey, headerMap.get(headerKey));
						Log.e(TAG, "header---" + headerKey + ":" + "<set>");
					}
				}
			}
			// Set after the caller's headers, so setHeader replaces any caller-supplied user-agent
			// on GET requests.
			httpget.setHeader("user-agent", "android");
			// Also set after the caller's headers, so a non-empty cookieString replaces a Cookie
			// header passed in headerMap.
			if (cookieString != null && !cookieString.equalsIgnoreCase("")) {
				httpget.setHeader("Cookie", cookieString);
				Log.e(TAG, "header---" + "Cookie" + ":" + "<set>");
			}
			long stime = (new Date()).getTime();
			Log.e("Request Start Time", (new Date()).toString());
			HttpResponse response = httpclient.execute(httpget);
			// The status code is read but not checked, so the body of an error response is
			// returned like a successful one.
			response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();

			// The whole body is buffered before consumeContent releases the connection.
			httpResult = EntityUtils.toByteArray(entity);
			if (entity != null) {
				entity.consumeContent();
			}

			// 保存服务器返回的cookie
			List<Cookie> cookies = httpclient.getCookieStore().getCookies();
			String newCookieString = "";
			for (Cookie c : cookies) {
				if (newCookieString.equalsIgnoreCase("")) {
					newCookieString = c.getName() + "=" + c.getValue();
				} else {
					newCookieString += "; " + c.getName() + "=" + c.getValue();
				}
			}
			// A response that sets no cookies keeps the previous cookieString; the
			// case-insensitive compare means a change only in letter case is not stored.
			if (!newCookieString.equalsIgnoreCase("")
					&& !newCookieString.equalsIgnoreCase(cookieString)) {
				cookieString = newCookieString;
				Log.e("NewCookie", "    " + "----------------------");
				Log.e("NewCookie", "    " + "getNewCookie");
				Log.e("NewCookie", "    " + "----------------------");
			}
			long etime = (new Date()).getTime();
			Log.e("Request End Time", (new Date()).toString());
			Log.e("Use Time", String.valueOf(etime - stime));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Only exceptions outside the three listed types, such as a runtime exception, force a
			// null result here.
			return null;
		} finally {
			// Runs on every path, closing the connections of this call's client.
			httpclient.getConnectionManager().shutdown();
			Log.e(TAG, "getDataByte[].length:"
					+ String.valueOf((httpResult != null) ? httpResult.length
							: 0));
			Log.e(TAG, "    ## byte getMethod end ####");
		}

		return httpResult;

	}

	/**
	 * Same 30 000 ms default read timeout as the GET overload.
	 */
	public static String downWithPostMethod(String url,
			Map<String, String> paraMap, Map<String, String> headerMap) {
		Log.e(TAG, "---- url -----" + url);
		return downWithPostMethod(url, paraMap, headerMap, REQUEST_OS_TIMEOUT);
	}

	public static String downWithPostMethod(String url,
			Map<String, String> paraMap, Map<String, String> headerMap,
			int socketTimeOut) {
		Log.e(TAG, "---- postMethod start -----");
		String postData = null;
		byte[] postDataByte = downWithPostMethodByte(url, paraMap, headerMap,
				socketTimeOut);
		if (postDataByte != null) {
			try {
				postData = new String(postDataByte, INPUT_URL_ENCODING);
				Log.e(TAG, "postData:" + postData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e(TAG, "---- postMethod end -----");
		Log.e(TAG, "    ");
		return postData;
	}

	@SuppressWarnings("deprecation")
	public static byte[] downWithPostMethodByte(String url,
			Map<String, String> paraMap, Map<String, String> headerMap,
			int socketTimeOut) {
		Log.e(TAG, "    ## byte postMethod start ####");
		Log.e(TAG, "    url:" + url);
		DefaultHttpClient httpclient = null;
		byte[] httpResult = null;
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, socketTimeOut);

			HttpPost httpPost = new HttpPost(com.garvolix.reader.net.URLs.local(url));
			// Set before the caller's headers, so unlike GET a user-agent in headerMap wins here.
			httpPost.setHeader("user-agent", "android");
			String headerKey;
			if (headerMap != null) {
				for (Iterator<String> it = headerMap.keySet().iterator(); it
						.hasNext();) {
					headerKey = it.next().toString();
					if (headerKey != null && !headerKey.equalsIgnoreCase("")) {
						httpPost.setHeader(headerKey, headerMap.get(headerKey));
						Log.e(TAG, "header---" + headerKey + ":" + "<set>");
					}
				}
			}
			// Set after the caller's headers, so a non-empty cookieString replaces any Cookie
			// header from headerMap.
			if (cookieString != null && !cookieString.equalsIgnoreCase("")) {
				httpPost.setHeader("Cookie", cookieString);
				Log.e(TAG, "header---" + "Cookie" + ":" + "<set>");
			}

			long stime = (new Date()).getTime();
			Log.e("Request Start Time", (new Date()).toString());
			// Parameters become a UTF-8 form body, e.g. {a:"x y", b:"1"} sends "a=x+y&b=1"; with
			// no parameters the POST has no body.
			if (paraMap != null && paraMap.size() > 0) {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : paraMap.entrySet()) {
					nvps.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
					Log.e(TAG, "para---" + entry.getKey() + ":"
							+ entry.getValue());
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				httpPost.setEntity(entity);
			}

			HttpResponse postResponse = httpclient.execute(httpPost);
			HttpEntity entity = postResponse.getEntity();
			// As with GET, the status code is ignored and the full body is buffered.
			httpResult = EntityUtils.toByteArray(entity);
			entity.consumeContent();

			// Same cookie rebuild as the GET path: only cookies from this response, and
			// cookieString kept when none arrive or they differ only in case.
			List<Cookie> cookies = httpclient.getCookieStore().getCookies();
			String newCookieString = "";
			for (Cookie c : cookies) {
				if (newCookieString.equalsIgnoreCase("")) {
					newCookieString = c.getName() + "=" + c.getValue();
				} else {
					newCookieString += "; " + c.getName() + "=" + c.getValue();
				}
			}
			long etime = (new Date()).getTime();
			Log.e("Request End Time", (new Date()).toString());
			Log.e("Use Time", String.valueOf(etime - stime));
			if (!newCookieString.equalsIgnoreCase("")
					&& !newCookieString.equalsIgnoreCase(cookieString)) {
				cookieString = newCookieString;
				Log.e("NewCookie", "    " + "----------------------");
				Log.e("NewCookie", "    " + "getNewCookie");
				Log.e("NewCookie", "    " + "----------------------");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
			Log.e(TAG, "postDataByte[].length:"
					+ String.valueOf((httpResult != null) ? httpResult.length
							: 0));
			Log.e(TAG, "    ## byte postMethod end ####");
		}
		return httpResult;
	}

	/**
	 * Callers choose the read timeout directly; there is no default overload for uploads.
	 */
	public static String uploadStreamWithPostMethod(String url, InputStream is,
			long contentLength, Map<String, String> headerMap, int socketTimeOut) {
		Log.e(TAG, "---- postMethod start -----");
		String postData = null;
		byte[] postDataByte = uploadStreamWithPostMethodByte(url, is,
				contentLength, headerMap, socketTimeOut);
		if (postDataByte != null) {
			try {
				postData = new String(postDataByte, INPUT_URL_ENCODING);
				Log.e(TAG, "postData:" + postData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e(TAG, "---- postMethod end -----");
		Log.e(TAG, "    ");
		Log.e(TAG, "    ");
		return postData;
	}

	@SuppressWarnings("deprecation")
	public static byte[] uploadStreamWithPostMethodByte(String url,
			InputStream is, long contentLength, Map<String, String> headerMap,
			int socketTimeOut) {
		Log.e(TAG, "    ## byte postMethod start ####");
		DefaultHttpClient httpclient = null;
		byte[] httpResult = null;
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, socketTimeOut);

			long stime = (new Date()).getTime();
			Log.e("Request Start Time", (new Date()).toString());
			HttpPost httpPost = new HttpPost(com.garvolix.reader.net.URLs.local(url));
			// Set before the caller's headers, so headerMap can override the user-agent, as in the
			// form POST.
			httpPost.setHeader("user-agent", "android");
			String headerKey;
			if (headerMap != null) {
				for (Iterator<String> it = headerMap.keySet().iterator(); it
						.hasNext();) {
					headerKey = it.next().toString();
					if (headerKey != null && !headerKey.equalsIgnoreCase("")) {
						String value = headerMap.get(headerKey);
						httpPost.setHeader(headerKey, value);
						Log.e(TAG, "header---" + headerKey + ":" + "<set>");
					}
				}
			}

			if (cookieString != null && !cookieString.equalsIgnoreCase("")) {
				httpPost.setHeader("Cookie", cookieString);
				Log.e(TAG, "header---" + "Cookie" + ":" + "<set>");
			}

			// The stream is read while execute runs, so it must stay readable until this method
			// returns; contentLength is passed unchanged to the entity, and a null stream sends no
			// body.
			if (is != null) {
				InputStreamEntity entity = new InputStreamEntity(is,
						contentLength);
				httpPost.setEntity(entity);
			}

			HttpResponse postResponse = httpclient.execute(httpPost);
			HttpEntity entity = postResponse.getEntity();
			httpResult = EntityUtils.toByteArray(entity);
			entity.consumeContent();

			// Cookie handling matches the other two request methods, so an upload response can
			// replace the cookie used by later calls.
			List<Cookie> cookies = httpclient.getCookieStore().getCookies();
			String newCookieString = "";
			for (Cookie c : cookies) {
				if (newCookieString.equalsIgnoreCase("")) {
					newCookieString = c.getName() + "=" + c.getValue();
				} else {
					newCookieString += "; " + c.getName() + "=" + c.getValue();
				}
			}
			long etime = (new Date()).getTime();
			Log.e("Request End Time", (new Date()).toString());
			Log.e("Use Time", String.valueOf(etime - stime));
			if (!newCookieString.equalsIgnoreCase("")
					&& !newCookieString.equalsIgnoreCase(cookieString)) {
				cookieString = newCookieString;
				Log.e("NewCookie", "    " + "----------------------");
				Log.e("NewCookie", "    " + "getNewCookie");
				Log.e("NewCookie", "    " + "----------------------");
			}
		} catch (Exception e) {
			// Any failure, including a problem reading the upload stream, returns null.
			e.printStackTrace();
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
			Log.e(TAG, "postDataByte[].length:"
					+ String.valueOf((httpResult != null) ? httpResult.length
							: 0));
			Log.e(TAG, "    ## byte postMethod end ####");
		}
		return httpResult;
	}

}// end class
