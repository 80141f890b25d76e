/*
 * A holder with a getter and no setter or constructor for datediff.
 */
package com.zalratec.sign;

/**
 * Reply of checksignCredit. datediff : 今天与最近签到日期间隔天数 ("0" = 今天已签到)
 */
public class CheckSignCredit {

	private String datediff;

	public String getDatediff() {
		return datediff;
	}
}
