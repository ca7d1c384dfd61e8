/*
 * Reports whether the first status element of a response XML string holds exactly "Success". The
 * scan returns at that first status. A document with no status, an empty status, or a parse or I/O
 * error yields false.
 */
package com.talsara.handlers

import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

internal object DeletePinCodeParser: (String) -> Boolean {
    override fun invoke(myxml: String): Boolean {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val xpp = factory.newPullParser()
        xpp.setInput(StringReader(myxml))
        var eventType = xpp.eventType
        try {
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xpp.name == "status") {
                    xpp.next()
                    // The comparison is case-sensitive, and null text from an empty status
                    // compares unequal.
                    return xpp.text == "Success"
                }
                xpp.next()
                eventType = xpp.eventType
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        return false
    }
}
