/*
 * Decides whether an XML response reports success. It walks pull-parser events to the first status
 * element and compares that element's text, case included, with "Success".
 */
package com.talsara.handlers

import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

internal object KidsModeResetParser : (String) -> Boolean {

    override fun invoke(myxml: String): Boolean {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()

        parser.setInput(StringReader(myxml))
        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG ->
                        when (parser.name) {
                            "status" -> {
                                // The reset succeeded only if the first status reads "Success"
                                parser.next()
                                // An empty status element leaves the parser on its end tag, whose
                                // text is null, so the result is false.
                                return parser.text == "Success"
                            }
                        }
                }
                parser.next()
            }
        } catch (e: IOException) {
            // Read errors and malformed XML are only printed, and control falls through to false.
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }

        // Reached when there is no status element or parsing failed, so both cases count as
        // unsuccessful.
        return false
    }
}
