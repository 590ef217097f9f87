/*
 * Walks the XML with a pull parser and hands each element at depth 2, a child of the root, to
 * UpdateInfo.set with its text.
 */
package com.selnotix.emp.android.update;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/** 读取服务器上的版本描述 (version, appName, downloadURL, releaseDate, releaseNotes) */
public class XmlParserUtil {

	public static UpdateInfo getUpdateInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		UpdateInfo info = new UpdateInfo();
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				// nextText fails on an element that has child elements, and the exception reaches
				// the caller.
				info.set(parser.getName(), parser.nextText());
			}
		}
		return info;
	}
}
