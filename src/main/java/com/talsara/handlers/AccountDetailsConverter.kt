/*
 * Turns an account XML string into an Account using a namespace-aware pull parser, then stores
 * that Account as the application's current account before returning it. Each recognised start tag
 * is matched by name wherever it appears, regardless of nesting, and the text that follows it is
 * copied into the matching field. The entitlements block is drained by its own inner loop. Parse
 * and I/O errors are printed and stop the walk, so the caller and the application both get
 * whatever was filled in up to that point.
 */
package com.talsara.handlers

import com.talsara.HBOApplication
import com.talsara.models.Account
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * The client is used only to reach its context's application object once parsing ends.
 */
internal class AccountDetailsConverter(private val client: HBOClient)
    : (String) -> Account {
    override fun invoke(myxml: String): Account {
        val account = Account()
        // The factory and setInput calls sit outside the try, so their exceptions reach the caller
        // instead of being printed.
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
                            "entitlements" -> {
                                // Consumes events up to the closing entitlements tag and adds the
                                // text of each entitlement child in document order, keeping
                                // duplicates. The closing tag itself is left for the outer next()
                                // to step past.
                                while (!(xpp.eventType == XmlPullParser.END_TAG && xpp.name == "entitlements")) {
                                    xpp.next()
                                    if (xpp.eventType == XmlPullParser.START_TAG && xpp.name == "entitlement") {
                                        // next() moves onto the element's text; for an empty
                                        // entitlement it lands on the end tag, whose text is null,
                                        // so nothing is added.
                                        xpp.next()
                                        if (xpp.text != null) {
                                            account.entitlements.add(xpp.text)
                                        }
                                    }
                                }
                            }
                            "lastName" -> {
                                // Every scalar field below follows one pattern: step to the text
                                // and copy it only when it is non-null. So <zip></zip> leaves the
                                // Account's default in place, and a tag that appears twice
                                // overwrites the earlier value.
                                xpp.next()
                                if (xpp.text != null) {
                                    account.lastName = xpp.text
                                }
                            }
                            "address1" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.address1 = xpp.text
                                }
                            }
                            "address2" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.address2 = xpp.text
                                }
                            }
                            "accountNumber" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.accountNumber = xpp.text
                                }
                            }
                            "middleName" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.middleName = xpp.text
                                }
                            }
                            "affiliateCode" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.affiliateCode = xpp.text
                                }
                            }
                            "zip" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.zip = xpp.text
                                }
                            }
                            "city" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.city = xpp.text
                                }
                            }
                            "guid" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.guid = xpp.text
                                }
                            }
                            "state" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.state = xpp.text
                                }
                            }
                            "firstName" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.firstName = xpp.text
                                }
                            }
                            "country" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.country = xpp.text
                                }
                            }
                            "isTrialEligible" -> {
                                // Kept as the raw string; no boolean conversion happens here.
                                xpp.next()
                                if (xpp.text != null) {
                                    account.isTrialEligible = xpp.text
                                }
                            }
                            "accountState" -> {
                                xpp.next()
                                if (xpp.text != null) {
                                    account.accountState = xpp.text
                                }
                            }
                        }
                    }
                }
                // Advances one event per pass; after a matched field the parser sits on its text,
                // so this step moves onto the closing tag, which the loop then ignores.
                xpp.next()
                eventType = xpp.eventType
            }
        } catch (e: IOException) {
            // Errors end the walk early but do not skip the store below.
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        // Keep the parsed account as the application's current account
        val appState = client.context.applicationContext as HBOApplication
        appState.mCurrentAccount = account
        return account
    }
}
