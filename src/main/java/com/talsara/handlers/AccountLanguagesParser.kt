/*
 * Collects a Language for each language element in an XML string, reading its three attributes by
 * position. Elements with any other attribute count are skipped. A parse or I/O error stops the
 * scan and returns the languages found before it.
 */
package com.talsara.handlers

import com.talsara.models.Language
import java.io.IOException
import java.io.StringReader
import java.util.ArrayList
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

internal object AccountLanguagesParser: (String) -> List<Language> {

    override fun invoke(myxml: String): List<Language> {
        val languages = ArrayList<Language>()
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val xpp = factory.newPullParser()
        xpp.setInput(StringReader(myxml))
        var eventType = xpp.eventType
        try {
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xpp.name == "language") {
                    // Attribute names are not checked. For <language a="en" b="eng" c="English"/>
                    // the result is Language("en", "eng", "English"), so the attribute order in
                    // the XML decides the mapping.
                    if (xpp.attributeCount == 3) {
                        val iso2 = xpp.getAttributeValue(0)
                        val iso3 = xpp.getAttributeValue(1)
                        val name = xpp.getAttributeValue(2)
                        languages.add(Language(iso2, iso3, name))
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
        return languages
    }
}
