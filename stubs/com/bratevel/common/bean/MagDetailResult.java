// A stand-in for the magazine SDK's MagDetailResult bean: the server's reply to a detail request.
package com.bratevel.common.bean;

public class MagDetailResult {

	/** 1 ok, 0 error (message) */
	public int status;
	public String message;
	public MagInfo data;
}
