/*
 * Base for request commands. It holds an element name for subclasses and a request address that
 * setUrl can replace.
 */
package com.garvolix.reader.net.soap;

/**
 * 旧式 SOAP 命令：子类以 mName 为元素名在 toString 中写出请求体，url 为请求地址（默认 addr）
 */
public class SoapCommand {

	protected String mName;
	private String url;

	public SoapCommand(String name, String addr) {
		mName = name;
		url = addr;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
