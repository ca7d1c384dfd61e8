/*
 * Extracts a token, an identity GUID and an account GUID from an XML login response into
 * HBOClient.LoginData. It walks pull-parser events and reads the text right after each matching
 * start tag. A failure status throws HBOException with the whole response, unless the response
 * contains CL2003. If an element appears again, its value overwrites the earlier one.
 */
package com.talsara.handlers

import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

internal object LoginResponseParser : (String) -> HBOClient.LoginData? {

    override fun invoke(myxml: String): HBOClient.LoginData? {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()

        // An empty string means the value has not been seen yet, and the result needs all three
        // values to be set.
        var token = ""
        var identityGuid = ""
        var accountGuid = ""

        parser.setInput(StringReader(myxml))
        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG ->
                        when (parser.name) {
                            "status" -> {
                                parser.next()
                                // The status comparison ignores case. A failure response that
                                // contains CL2003 anywhere does not throw, so parsing continues
                                // and the result depends on the three fields.
                                if (parser.text.toLowerCase() == "failure" && !myxml.contains("CL2003")) {
                                    //On failure the entire XML response is passed on in the exception
                                    throw HBOException(myxml)
                                }
                            }
                            "token" -> {
                                parser.next()
                                token = parser.text
                            }
                            "identityGuid" -> {
                                parser.next()
                                identityGuid = parser.text
                            }
                            "accountGuid" -> {
                                parser.next()
                                accountGuid = parser.text
                            }
                        }
                    else -> {
                    }
                }
                parser.next()
            }
        } catch (e: IOException) {
            // Parse errors are only printed, and the values collected so far still go through the
            // completeness check below.
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }

        // Any missing or empty field yields null, which LoginResponseMapper turns into an error.
        return if (token != "" && identityGuid != "" && accountGuid != "") {
            HBOClient.LoginData(token, identityGuid, accountGuid)
        } else {
            null
        }

    }
}
