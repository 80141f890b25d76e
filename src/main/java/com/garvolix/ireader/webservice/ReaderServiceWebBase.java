/*
 * Wraps a CommonSoapCommand body in a full SOAP envelope and posts it to the service address given
 * at construction. Each send method builds the envelope, a header holding the raw userHeader text,
 * then the body. send uses the SOAP 1.1 envelope namespace and send_E the SOAP 1.2 one. Both pass
 * the command, the request text and the address to HttpHelper and return its stream.
 */
package com.garvolix.ireader.webservice;

import com.garvolix.reader.AppException;
import com.garvolix.reader.net.HttpHelper;

import java.io.InputStream;

// xml 请求格式对应类
public class ReaderServiceWebBase {
	// 前缀
	private String SOAP_ENVELOPE_BEGIN_E = "<soapenv:Envelope xmlns:soapenv=\"http://www.w3.org/2003/05/soap-envelope\"  xmlns:tem=\"http://tempuri.org/\">";
	private String SOAP_ENVELOPE_BEGIN = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"  xmlns:tem=\"http://tempuri.org/\">";
	private String SOAP_ENVELOPE_END = "</soapenv:Envelope>";

	private String SOAP_HEAD_BEGIN = "<soapenv:Header>";
	private String SOAP_HEAD_END = "</soapenv:Header>";

	private String SOAP_BODY_BEGIN = "<soapenv:Body>";
	private String SOAP_BODY_END = "</soapenv:Body>";

	private final String SOAP_ADDRESS;

	private final String SOAP_USER_HEADER;

	// 构造方法
	public ReaderServiceWebBase(String serviceAddress, String userHeader) {
		SOAP_ADDRESS = serviceAddress;
		SOAP_USER_HEADER = userHeader;
	}

	/**
	 * Returns only the opening envelope and a finished header. The envelope is left open so
	 * makeSoapRequest can append the body and the closing tag.
	 */
	public String makeSoapHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append(SOAP_ENVELOPE_BEGIN).append(SOAP_HEAD_BEGIN)
				.append(SOAP_USER_HEADER).append(SOAP_HEAD_END);
		return sb.toString();
	}

	public String makeSoapRequest(CommonSoapCommand command) {
		StringBuffer sb = new StringBuffer();
		sb.append(makeSoapHeader()).append(SOAP_BODY_BEGIN)
				.append(command.body()).append(SOAP_BODY_END)
				.append(SOAP_ENVELOPE_END);
		return sb.toString();
	}

	/**
	 * The address comes from the constructor, not from the command's url.
	 */
	public InputStream send(CommonSoapCommand command) throws AppException {
		String request = makeSoapRequest(command);
		return HttpHelper.send(command, request, SOAP_ADDRESS);
	}

	public InputStream send_E(CommonSoapCommand command) throws AppException {
		StringBuffer sb = new StringBuffer();
		sb.append(SOAP_ENVELOPE_BEGIN_E).append(SOAP_HEAD_BEGIN)
				.append(SOAP_USER_HEADER).append(SOAP_HEAD_END)
				.append(SOAP_BODY_BEGIN).append(command.body())
				.append(SOAP_BODY_END).append(SOAP_ENVELOPE_END);

		String request = sb.toString();
		return HttpHelper.send(command, request, SOAP_ADDRESS);
	}
}
