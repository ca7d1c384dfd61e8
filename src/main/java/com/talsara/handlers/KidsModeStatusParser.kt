/*
 * Pull-parses an XML response and returns true only when the text of its first status element
 * equals Success. Any other text, a missing element or a read or parse error yields false.
 */
package com.talsara.handlers

import java.io.IOException
import java.io.StringReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object KidsModeStatusParser : Function1<String, Boolean> {
    override fun invoke(myxml: String): Boolean {
        val factory = XmlPullParserFactory.newInstance()
        factory.setNamespaceAware(true)
        val xpp = factory.newPullParser()
        xpp.setInput(StringReader(myxml))
        try {
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                when (xpp.getEventType()) {
                    XmlPullParser.START_TAG -> {
                        when (xpp.getName()) {
                            "status" -> {
                                // Moves to the element's content, so the text must match exactly
                                // with no padding; an empty element gives a non-TEXT event and
                                // false.
                                xpp.next()
                                return xpp.getText() == "Success"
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
        // Also reached after a logged read or parse error.
        return false
    }
}
