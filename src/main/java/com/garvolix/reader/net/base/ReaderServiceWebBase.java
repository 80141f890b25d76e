/*
 * Wraps a command's XML in a SOAP 1.1 envelope, with a fixed user header, and posts it through
 * HttpHelper. It returns the raw response stream.
 */
package com.garvolix.reader.net.base;

import com.garvolix.reader.AppException;
import com.garvolix.reader.net.HttpHelper;
import com.garvolix.reader.net.soap.SoapCommand;

import java.io.InputStream;

public class ReaderServiceWebBase {

	/**
	 * This is the SOAP 1.1 envelope namespace. The header, body and envelope tags below close in
	 * reverse order.
	 */
	private String SOAP_ENVELOPE_BEGIN = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">";
	private String SOAP_ENVELOPE_END = "</soapenv:Envelope>";
	private String SOAP_HEAD_BEGIN = "<soapenv:Header>";
	private String SOAP_HEAD_END = "</soapenv:Header>";
	private String SOAP_BODY_BEGIN = "<soapenv:Body>";
	private String SOAP_BODY_END = "</soapenv:Body>";

	private final String SOAP_ADDRESS;
	private final String SOAP_USER_HEADER;

	public ReaderServiceWebBase(String soapAddress, String soapUserHeader) {
		SOAP_ADDRESS = soapAddress;
		SOAP_USER_HEADER = soapUserHeader;
	}

	public String makeSoapHeader() {
		return SOAP_ENVELOPE_BEGIN + SOAP_HEAD_BEGIN + SOAP_USER_HEADER
				+ SOAP_HEAD_END;
	}

	/**
	 * The command's toString() goes into the body verbatim, with no escaping, so it must already
	 * be well-formed XML.
	 */
	public String makeSoapRequest(SoapCommand cmd) {
		return this.makeSoapHeader() + SOAP_BODY_BEGIN + cmd.toString()
				+ SOAP_BODY_END + SOAP_ENVELOPE_END;
	}

	/**
	 * The endpoint comes from cmd.getUrl() inside HttpHelper, which also passes it through
	 * URLs.local.
	 */
	public InputStream send(SoapCommand cmd) throws AppException {
		return HttpHelper.send(cmd, this.makeSoapRequest(cmd), SOAP_ADDRESS);
	}
}
