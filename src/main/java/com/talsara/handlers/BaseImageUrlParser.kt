/*
 * Pull-parses an XML string and returns the src attribute of the first video start tag that has
 * one. It returns an empty string when no such tag exists or parsing fails.
 */
package com.talsara.handlers

import java.io.IOException
import java.io.StringReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object BaseImageUrlParser: Function1<String, String> {
    override fun invoke(myxml: String): String {
        val factory = XmlPullParserFactory.newInstance()
        factory.setNamespaceAware(true)
        val xpp = factory.newPullParser()
        xpp.setInput(StringReader(myxml))
        try {
            // The current event is checked before next() is called, so the opening START_DOCUMENT
            // event is seen first and the loop stops at END_DOCUMENT.
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                when (xpp.getEventType()) {
                    XmlPullParser.START_TAG -> {
                        // Namespace awareness is on, so getName gives the local name and a
                        // prefixed video tag also matches.
                        when (xpp.getName()) {
                            "video" -> {
                                if (xpp.attributeCount > 0) {
                                    for (i in 0 until xpp.attributeCount) {
                                        if (xpp.getAttributeName(i) == "src")
                                            // Returns at once, so later video tags are never read.
                                            return xpp.getAttributeValue(i)
                                    }
                                }
                            }
                        }
                    }
                }
                xpp.next()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        // Reached at document end or after a logged read or parse error.
        return ""
    }
}
