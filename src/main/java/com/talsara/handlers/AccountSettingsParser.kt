/*
 * Builds a Setting for each setting element in an XML string from the text of its name and value
 * children. An inner loop consumes each setting up to its closing tag before the outer scan
 * resumes. Settings failing the non-empty check on name and value are dropped. A parse or I/O
 * error returns the settings collected so far.
 */
package com.talsara.handlers

import com.talsara.models.Setting
import java.io.IOException
import java.io.StringReader
import java.util.ArrayList
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

internal object AccountSettingsParser: (String) -> List<Setting> {
    override fun invoke(myxml: String): List<Setting> {
        val settings = ArrayList<Setting>()
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val xpp = factory.newPullParser()
        xpp.setInput(StringReader(myxml))
        var eventType = xpp.eventType
        try {
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xpp.name == "setting") {
                    val setting = Setting()
                    // Text is assigned without a null check, so an empty name or value element
                    // sets null, and null still passes the check below.
                    while (!(xpp.eventType == XmlPullParser.END_TAG && xpp.name == "setting")) {
                        xpp.next()
                        if (xpp.eventType == XmlPullParser.START_TAG && xpp.name == "name") {
                            xpp.next()
                            setting.name = xpp.text
                            // After next() the parser is on the name's text, so continue just
                            // returns to the loop test.
                            continue
                        }
                        if (xpp.eventType == XmlPullParser.START_TAG && xpp.name == "value") {
                            xpp.next()
                            setting.value = xpp.text
                        }
                    }
                    if (setting.name != "" && setting.value != "") {
                        settings.add(setting)
                    }
                }
                xpp.next()
                eventType = xpp.eventType
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        return settings
    }
}
