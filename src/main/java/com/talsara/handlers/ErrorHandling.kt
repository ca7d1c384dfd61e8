/*
 * Maps failed network calls to an ErrorReturned value that callers can act on.
 * parseNetworkResponse checks the throwable's type and, for Volley errors, the HTTP status. When
 * neither decides, it decodes the response body as UTF-8 and passes it to parseError. parseError
 * reads the first errorCode element and looks the code up in a key-to-value map built from the
 * enum. Anything that matches nothing, such as an unknown code or malformed XML, ends as
 * GENERIC_ERROR.
 */
package com.talsara.handlers

import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import io.reactivex.exceptions.CompositeException
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

public class ErrorHandling {

    /**
     * Each constant carries the code string the server sends in errorCode, and lookup matches that
     * string exactly.
     */
    enum class ErrorReturned(val key: String) {
        MAINTENANCE_MODE("CL1009"),
        GEOBLOCKING("CL1005"),
        SUBSCRIPTION_INACTIVE("CL2002"),
        REGISTER_DEVICE_LIMIT("CL3013"),
        CONCURENT_STREAMS("CL3015"),
        NO_CONNEXION("CL0000"),
        UPDATE_APPLICATION_DIALOG("CL1011"),
        DEVICE_REMOVED_ERROR("DEVICEREMOVED"),
        /**
         * GENERIC_ERROR and APP_EXIT share the empty key, so the map sends it to APP_EXIT because
         * associateBy keeps the last element per key; GENERIC_ERROR is reached only as a default
         * return.
         */
        GENERIC_ERROR(""),
        APP_EXIT(""),
        SESSION_END_ERROR("CL2007")
    }

    companion object {
        private val map: Map<String, ErrorReturned> = ErrorReturned.values().associateBy(ErrorReturned::key)

        fun parseNetworkResponse(error: Throwable): ErrorReturned {
            if (error is VolleyError) {
                // Connection and timeout failures are checked first and never reach body parsing;
                // an auth failure always maps to DEVICE_REMOVED_ERROR.
                if (error is NoConnectionError || error is TimeoutError) {
                    return ErrorReturned.NO_CONNEXION
                } else if (error is AuthFailureError) {
                    return ErrorReturned.DEVICE_REMOVED_ERROR
                } else
                    if (error.networkResponse != null) {
                        // Statuses 503 and 426 win over whatever the body says; any other status
                        // falls through to the body, so a 400 carrying
                        // <errorCode>CL2002</errorCode> gives SUBSCRIPTION_INACTIVE.
                        if (error.networkResponse.statusCode == 503) {
                            return ErrorReturned.MAINTENANCE_MODE
                        } else if (error.networkResponse.statusCode == 426) {
                            return ErrorReturned.UPDATE_APPLICATION_DIALOG
                        }

                        if (error.networkResponse.data != null) {
                            return parseError(String(error.networkResponse.data, Charsets.UTF_8))
                        }
                    }
            } else if (error is CompositeException) {
                if (error.exceptions != null && error.exceptions.size > 0) {
                    // Only the first wrapped exception is examined, and only for status and body,
                    // so a connection or timeout error inside a CompositeException ends as
                    // GENERIC_ERROR.
                    if (error.exceptions[0] is VolleyError) {
                        if ((error.exceptions[0] as VolleyError).networkResponse != null) {
                            if ((error.exceptions[0] as VolleyError).networkResponse.statusCode == 503) {
                                return ErrorReturned.MAINTENANCE_MODE
                            } else if ((error.exceptions[0] as VolleyError).networkResponse.statusCode == 426) {
                                return ErrorReturned.UPDATE_APPLICATION_DIALOG
                            }

                            if ((error.exceptions[0] as VolleyError).networkResponse.data != null) {
                                return parseError(String((error.exceptions[0] as VolleyError).networkResponse.data, Charsets.UTF_8))
                            }
                        }
                    }
                }
            } else if (error is HBOException) {
                // The message itself is parsed as the XML error document; the !! makes a null
                // message throw instead of falling back.
                return parseError(error.message!!)
            }

            return ErrorReturned.GENERIC_ERROR
        }

        fun parseError(xml: String): ErrorReturned {
            var factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            var parser = factory.newPullParser()
            var reply: ErrorReturned =
                    ErrorReturned.GENERIC_ERROR

            parser.setInput(xml.reader())

            try {
                // Walks parser events until the first errorCode start tag; any later errorCode
                // elements are ignored.
                while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType == XmlPullParser.START_TAG) {
                        when (parser.name) {
                            "errorCode" -> {
                                // Moves from the start tag to its text content, which holds the
                                // code.
                                parser.next()
                                // An unknown code throws, so the catch below leaves reply at
                                // GENERIC_ERROR.
                                reply = map[parser.text]
                                        ?: throw java.lang.IllegalArgumentException()
                                break
                            }
                        }
                    }

                    parser.next()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            } catch (e: java.lang.IllegalArgumentException) {
                e.printStackTrace()
            }

            return reply
        }

    }
}
