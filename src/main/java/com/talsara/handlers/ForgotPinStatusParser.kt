/*
 * Pull-parses an XML response and reports whether the text of its first status element is exactly
 * Success. A missing element, any other text or a read or parse error gives false.
 */
package com.talsara.handlers

import java.io.IOException
import java.io.StringReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object ForgotPinStatusParser : Function1<String, Boolean> {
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
                                // Steps onto the element's content, so surrounding whitespace
                                // makes the match fail; an empty element yields a non-TEXT event
                                // and false.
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
        // Also reached after a logged parse error.
        return false
    }
}
