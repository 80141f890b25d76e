/*
 * Sends JSON-RPC 2.0 calls to the library system endpoint over one lazily created static session
 * and returns the result member as text. It also has helpers that turn JSON text or arrays into
 * JSONObject values.
 */
package com.garvolix.reader.net;

import android.util.Log;

import com.garvolix.reader.AppException;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2Session;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2SessionException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRpcUtils {

	/**
	 * Both fields are set on the first call and then reused. A change to URLs.SERVER after that
	 * first call has no effect.
	 */
	public static URL url;
	public static JSONRPC2Session mySession;

	/**
	 * 资源查询
	 */
	public static String getResJsonString(String method,
			Map<String, String> paramsMap) throws AppException {
		if (url == null) {
			try {
				url = new URL(URLs.local(URLs.URL_MH_SERVER));
			} catch (MalformedURLException e) {
				throw AppException.http(e);
			}
		}
		if (mySession == null) {
			mySession = new JSONRPC2Session(url);
		}

		// Math.random() lies in [0,1), so the ceiling gives an id from 1 to 1000000. For example,
		// 0.0000004 × 1000000 = 0.4, and its ceiling is 1.
		double randomNumber = Math.random() * 1000000;
		randomNumber = Math.ceil(randomNumber);

		int id = (int) randomNumber;
		// Construct new request
		JSONRPC2Request request = new JSONRPC2Request(method, (Map) paramsMap,
				Integer.valueOf(id));
		String resJsonString = null;
		JSONRPC2Response response = null;
		// Send request
		try {
			response = mySession.send(request);
		} catch (JSONRPC2SessionException e) {
			throw AppException.http(e);
		}

		try {
			// An error response becomes AppException.io. It is rethrown unchanged by the first
			// catch, so it is not rewrapped as an http error.
			if (response.indicatesSuccess()) {
				resJsonString = response.getResult().toString();
				response.toJSONObject();
			} else {
				throw AppException.io(response.getError());
			}

		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw AppException.http(e);
		}

		return resJsonString;
	}

	public static JSONObject str2JSONObj(String str) {

		// Wrapping the text lets the value be read back with getJSONObject. If str is not a JSON
		// object, or the text fails to parse, the method logs and returns null.
		str = "{jsonStr:" + str + "}";

		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(str);
			jsonobj = jsonobj.getJSONObject("jsonStr");
		} catch (Exception e) {
			Log.e("error", "JsonUtils.resolveJson() have something wrong...");
		}
		return jsonobj;
	}

	/**
	 * Elements that are not objects are skipped, so the list can be shorter than the array.
	 */
	public static ArrayList<JSONObject> resolveJsonArray(JSONArray myJSONArray) {
		ArrayList<JSONObject> jsonobjList = new ArrayList<JSONObject>();
		for (int i = 0; i < myJSONArray.length(); ++i) {
			JSONObject tempJsonObject = null;
			try {
				tempJsonObject = myJSONArray.getJSONObject(i);
				jsonobjList.add(tempJsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonobjList;
	}

}
