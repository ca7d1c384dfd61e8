/*
 * Fills an HBOClient.CodeReturn from an XML provisioning response. It walks pull-parser events and
 * copies the text after each known start tag into the matching field. Three fields,
 * rendezvousCode, retryInterval and retryDuration, are parsed as integers. Unlike the login
 * parser, malformed XML also throws HBOException. Fields whose elements never appear keep their
 * initial values.
 */
package com.talsara.handlers

import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

internal object ProvisionResponseParser : (String) -> HBOClient.CodeReturn {

    override fun invoke(myxml: String): HBOClient.CodeReturn {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()

        // The object is created up front and changed in place, and it is returned whatever subset
        // of elements appears.
        val codeReturn = HBOClient.CodeReturn()

        parser.setInput(StringReader(myxml))

        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG ->
                        when (parser.name) {
                            "status" -> {
                                parser.next()
                                // A failure status, in any case, throws unless the response
                                // contains CL2003 anywhere. In that case the remaining fields are
                                // still read.
                                if (parser.text.toLowerCase() == "failure" && ! myxml.contains("CL2003")) {
                                        //On failure the entire XML response is passed on in the exception
                                        throw HBOException(myxml)
                                }
                            }
                            "identityGuid" -> {
                                parser.next()
                                codeReturn.identityGuid = parser.text
                            }
                            "accountGuid" -> {
                                parser.next()
                                codeReturn.accountGuid = parser.text
                            }
                            "deviceToken" -> {
                                parser.next()
                                codeReturn.deviceToken = parser.text
                            }
                            "rendezvousCode" -> {
                                parser.next()
                                // toInt throws NumberFormatException on non-numeric text such as
                                // "12a". Neither catch below handles it, so it reaches the caller.
                                codeReturn.rendezvousCode = parser.text.toInt()
                            }
                            "retryInterval" -> {
                                parser.next()
                                codeReturn.retryInterval = parser.text.toInt()
                            }
                            "product" -> {
                                parser.next()
                                codeReturn.product = parser.text
                            }
                            "catalogRootUrl" -> {
                                parser.next()
                                codeReturn.catalogRootUrl = parser.text
                            }
                            "retryDuration" -> {
                                parser.next()
                                codeReturn.retryDuration = parser.text.toInt()
                            }
                        }
                }
                // The parser advances after every event, handled ones included, which steps past
                // the text just read before the next check.
                parser.next()
            }
        } catch (e: IOException) {
            // A parse error is reported the same way as a failure status, with the entire XML
            // response passed on in the exception.
            e.printStackTrace()
            throw HBOException(myxml)
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
            throw HBOException(myxml)
        }

        // This line is reached only after END_DOCUMENT, so the returned object always comes from a
        // complete parse.
        return codeReturn

    }
}
