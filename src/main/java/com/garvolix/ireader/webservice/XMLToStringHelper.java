/*
 * Reads an XML stream with a pull parser and returns the text of the element whose local name
 * matches the chosen tag, ignoring case. Returns an empty string when no element matches.
 */
package com.garvolix.ireader.webservice;

import com.garvolix.reader.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// xml 工具类
public class XMLToStringHelper {

	//感兴趣的标签，获取该标签
	private String interestedTag;

	public XMLToStringHelper(String interestedTag) {
		this.interestedTag = interestedTag;
	}

	public String parse(InputStream is) throws IOException, AppException {
		String text = "";
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory
					.newInstance();
			// With namespaces on, getName gives the local name, so a tag of "GetBookResult"
			// matches <tem:GetBookResult> whatever its prefix.
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (nodeName.equalsIgnoreCase(interestedTag)) {
						// Scanning goes on after a match, so the last matching element wins. If
						// that element holds child elements, nextText throws and parse reports an
						// xml AppException.
						text = parser.nextText();
					}
					break;
				}
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		}finally {
			is.close();
		}
		return text;
	}
}
