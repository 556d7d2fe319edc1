/*
 * Walks the whole pull stream once, collecting every station element at any depth in document
 * order into a new list. Only when parsing ends without error does that list replace stations. A
 * parse error surfaces as IOException, the old list stays, and the stream is closed either way.
 */
package worldwide.news.gate.radiobbc.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import worldwide.news.gate.radiobbc.PlayerType;

/**
 * Reads the stations of assets/config.xml: each station element gives title, accessurl, icon and
 * iconurl as attributes.
 */
public class Config {
	public static ArrayList<PlayerType> stations = new ArrayList<PlayerType>();

	public static void readConfig(InputStream in) throws IOException {
		ArrayList<PlayerType> list = new ArrayList<PlayerType>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding leaves the parser to detect it from the document.
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "station".equals(parser.getName())) {
					list.add(new PlayerType(parser.getAttributeValue(null, "title"),
							parser.getAttributeValue(null, "accessurl"),
							parser.getAttributeValue(null, "icon"),
							parser.getAttributeValue(null, "iconurl")));
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
		stations = list;
	}
}
