/*
 * A holder that exposes the flag string through a getter only.
 */
package com.zalratec.sign;

/**
 * The flag every credit reply carries; RequestGet reads it before the reply's own bean.
 */
public class SignState {

	private String flag;

	public String getFlag() {
		return flag;
	}
}
