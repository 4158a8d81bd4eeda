/*
 * Helpers for pull-parsing XML: one reads an element's text and leaves the parser on an end tag,
 * the other looks up an attribute value by case-insensitive name.
 */
package com.mivorio.dev331365.app438304;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParseUtils {
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = parser.nextText();
        // If nextText stopped elsewhere, nextTag advances to the next tag.
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return result;
    }

    public static String readAttribute(XmlPullParser parser, String attributeName) {
        // A null or empty name, like a name that no attribute matches, gives an empty string
        // rather than null.
        if (attributeName == null || "".equals(attributeName)) {
            return "";
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (attributeName.equalsIgnoreCase(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return "";
    }
}
