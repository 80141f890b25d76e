/*
 * Parses the JSON replies to adding a book to or removing a book from the saved list into a
 * ResponseResult with a result string and a numeric result code. The two parse methods are
 * identical except for the wrapper key they look for. Both return null for empty or literal "null"
 * text and rethrow any failure through AppException.xml.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 收藏夹添加图书返回结果
 * 
 */
public class ResponseResult {
	// 请求结果
	private String result;
	// 请求结果response
	private int resultcode;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Returns 0 when the response carried no resultcode, so 0 alone does not show that a code was
	 * sent.
	 */
	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	// 解析移除收藏夹时返回的json数据
	public static ResponseResult parseRemove(String jsonString)
			throws IOException, AppException {
		// Handles RemoveMyBooksResponse; null is returned only for empty or "null" text, and a
		// reply lacking the wrapper key gives a result with a null result string and code 0.
		ResponseResult responseResult = null;
		if (!StringUtils.isEmpty(jsonString)
				&& !"null".equalsIgnoreCase(jsonString)) {
			responseResult = new ResponseResult();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("RemoveMyBooksResponse")) {
					JSONObject responseObject = jsonObject
							.getJSONObject("RemoveMyBooksResponse");
					if (!responseObject.isNull("result")) {
						responseResult.setResult(responseObject
								.getString("result"));
					}
					// getInt also accepts a numeric string such as "1"; a non-numeric value throws
					// and is rethrown as an AppException.
					if (!responseObject.isNull("resultcode")) {
						responseResult.setResultcode(responseObject
								.getInt("resultcode"));
					}
				}
			} catch (Exception e) {
				throw AppException.xml(e);
			}
		}
		return responseResult;
	}

	// 解析添加收藏夹时返回的json数据
	public static ResponseResult parseAdd(String jsonString) throws IOException,
			AppException {
		// Handles AddMyBooksResponse in the same way, so a remove reply passed here yields an
		// empty result rather than an error.
		ResponseResult responseResult = null;
		if (!StringUtils.isEmpty(jsonString)
				&& !"null".equalsIgnoreCase(jsonString)) {
			responseResult = new ResponseResult();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("AddMyBooksResponse")) {
					JSONObject responseObject = jsonObject
							.getJSONObject("AddMyBooksResponse");
					if (!responseObject.isNull("result")) {
						responseResult.setResult(responseObject
								.getString("result"));
					}
					if (!responseObject.isNull("resultcode")) {
						responseResult.setResultcode(responseObject
								.getInt("resultcode"));
					}
				}
			} catch (Exception e) {
				// The catch takes any exception type and throws the one AppException.xml returns.
				throw AppException.xml(e);
			}
		}
		return responseResult;
	}
}
