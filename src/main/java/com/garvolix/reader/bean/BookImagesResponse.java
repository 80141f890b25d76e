/*
 * Reads an XML reply from a stream with a namespace-aware pull parser and returns the text of the
 * return element, or an empty string if none occurs; if several occur, the last one wins because
 * the loop keeps going after each match.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取图书封面
 * 
 */
public class BookImagesResponse {

	public static String parse(InputStream inputStream) throws IOException, AppException {
		String afterParseContent = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlParser = factory.newPullParser();
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events, but tag is only dereferenced under
				// START_TAG, where it is set.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG: {
					if (tag.equalsIgnoreCase("return")) {
						afterParseContent = xmlParser.nextText();
					}
					break;
				}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// The stream is closed here whether or not parsing succeeds, so the caller must not
			// reuse it.
			inputStream.close();
		}
		return afterParseContent;
	}
}
