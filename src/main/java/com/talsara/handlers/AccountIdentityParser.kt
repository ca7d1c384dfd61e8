/*
 * Extracts guid, username, firstName and lastName from an identity XML string and returns them as
 * an Identity. Tags are matched by name wherever they appear, so a later occurrence overwrites an
 * earlier one. A missing, empty or unreached element leaves its value null. Parse or I/O errors
 * are printed and end the scan early, and the Identity is built from the values found so far.
 */
package com.talsara.handlers

import com.talsara.models.Identity
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

internal object AccountIdentityParser: (String) -> Identity {
    override fun invoke(myxml: String): Identity {
        // These stay null unless a matching element with text is found.
        var guid: String? = null
        var username: String? = null
        var firstName: String? = null
        var lastName: String? = null
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val xpp = factory.newPullParser()
        xpp.setInput(StringReader(myxml))
        var eventType = xpp.eventType
        try {
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when {
                    eventType == XmlPullParser.START_TAG -> {
                        when (xpp.name) {
                            "lastName" -> {
                                // next() moves onto the element's text; the null check skips empty
                                // elements, whose next event is their end tag.
                                xpp.next()
                                if (xpp.text != null) {
                                    lastName = xpp.text
                                }
                            }
                            "username" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    username = xpp.text
                                }
                            }
                            "guid" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    guid = xpp.text
                                }
                            }
                            "firstName" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    firstName = xpp.text
                                }
                            }
                        }
                    }
                }
                // Steps one event per pass, including past text that was already copied.
                xpp.next()
                eventType = xpp.eventType
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        return Identity(guid, username, firstName, lastName)
    }
}
