/*
 * Talks to the streaming service's client API over HTTP and turns its XML and JSON replies into
 * model objects for the app. A session starts with discover, which either sets the active product
 * or fills the product list. Most endpoint URL getters then build their address from the active
 * product's host, so discover, and select_region when several products come back, must run before
 * the other calls. Each request method builds its headers and query string, sends them through the
 * shared RequestManager, and maps the reply string with an XmlPullParser loop. Catalog and
 * playback replies are funnelled into parseItem.
 */
package com.talsara.handlers

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Base64

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.ServerError
import com.talsara.HBOApplication
import com.talsara.models.Account
import com.talsara.models.Channel
import com.talsara.models.Content
import com.talsara.models.Identity
import com.talsara.models.Item
import com.talsara.models.Language
import com.talsara.models.Playback_item
import com.talsara.models.Product
import com.talsara.models.Setting
import com.talsara.models.SubtitleTrack
import com.talsara.models.Tagline
import com.talsara.models.Thumbnail
import com.talsara.network.RequestManager
import com.talsara.screens.settings.SettingsManager

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

import java.io.IOException
import java.io.StringReader
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat

import kotlin.text.Charsets

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * The context is used to build the RequestManager and to reach the application object for the
 * device id, token, language region and region check.
 */
class HBOClient(var context: Context) {
    /**
     * Every request of this client goes through this one manager.
     */
    internal var requestManager: RequestManager = RequestManager(this.context, null)

    /**
     * Client type, sent as X-Client-Name and placed in several paths. The test is on the fixed
     * text "prod", which does not contain "FTV", so the value is "androidtv". The same fixed test
     * chooses branches in login, provisionDevice and getPage.
     */
    private val TYPE = if ("prod".contains("FTV")) "firetv" else "androidtv"

    /**
     * Supplies the host of BASE_URL. It is set by discover when the reply holds one product, or by
     * select_region when it holds a list. While it is null, the string template renders it as
     * "null", which then becomes the host.
     */
    var active_product: Product? = null
    /**
     * Products from the last discover call. It is replaced by a fresh empty list on each call, so
     * it stays empty when the reply carries a single product.
     */
    private var all_product: MutableList<Product>? = null

    private var URL_DISCOVER = ""
    /**
     * Each URL property below has a getter that rebuilds the address from the current
     * active_product on every read, so switching region moves all of them at once. The empty
     * initial value is stored but never returned.
     */
    private var BASE_URL = ""
        get() = "https://${this.active_product?.url}/cloffice/client/"
    private var URL_LOGIN = ""
        get() = "${BASE_URL}device/login"
    /**
     * The {deviceID} placeholder is replaced by logout.
     */
    private var URL_LOGOUT = ""
        get() = "${BASE_URL}account/devices/{deviceID}"
    private var URL_IDENTITY = ""
        get() = "${BASE_URL}identities"
    private var URL_FORGOT_PASSWORD = ""
        get() = "${BASE_URL}identities/forgotPassword"
    private var URL_SETTINGS = ""
        get() = "${BASE_URL}identities/settings"
    private var URL_LANGUAGE = ""
        get() = "${BASE_URL}$TYPE/languages"
    private var URL_ACCOUNT = ""
        get() = "${BASE_URL}account"
    /**
     * Unlike the others, this host comes from the product list entry with id "hboe", not from
     * active_product. If discover did not list that id, getUrlFromProductId returns "" and the
     * host part is empty.
     */
    private var URL_PROVISION_DEVICE = ""
        get() = "https://${getUrlFromProductId("hboe")}/cloffice/V2/client/account/provisionDevice"

    var BASE_URL_HOME = ""
        get() = "${BASE_URL}catalog"
    private var URL_QUERY = ""
        get() = "${BASE_URL}$TYPE/search"
    /**
     * Same path as URL_SETTINGS; the kids-mode PIN calls use this name.
     */
    private var URL_PIN_CODE = ""
        get() = "${BASE_URL}identities/settings"
    /**
     * Ends with a slash so the watch-list calls can append "browse/..." or "savedAsset?...".
     */
    private var URL_WATCH_LIST = ""
        get() = "${BASE_URL}$TYPE/"

    init {
        // "prod" does not contain "preprod", so the else branch runs. It uses the discovery.url
        // system property when that is set, otherwise the built-in default.
        URL_DISCOVER = if ("prod".contains("preprod")) {
            "https://api-discovery-hbo-eu-pp.qa.hbonordic.com/v1/discover/hbo"
        } else {
            System.getProperty("discovery.url", "https://api-discovery.hbo.eu/v1/discover/hbo")
        }
    }

    /**
     * Returns null instead of throwing for a malformed string. Every request method passes the
     * result straight to the RequestManager, so a bad address reaches it as null.
     */
    fun resolveUrl(path: String): URL?{
        try { return URL(path) }
        catch (ignored: MalformedURLException) { }
        return null
    }

    fun clear(){
        requestManager.clean()
    }

    /**
     * Emits 1 when the JSON has no "products" array: the single product becomes active_product at
     * once. Emits 0 when the array exists: all_product is filled and the caller must pick one
     * through select_region. Example:
     * {"country":"x","products":[{"product":"a","url":"h1"},{"product":"b","url":"h2"}]} gives two
     * products, both with country "x", and emits 0.
     */
    fun discover(userName: String? = null): Single<Int> {
        // The user name is URL-encoded. Without one, the discovery URL is sent with no query.
        val nameParam = if(userName != null){ "?userName="+URLEncoder.encode(userName, "UTF-8") }else{ "" }
        val url = "$URL_DISCOVER$nameParam"
        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getJSONObject(Request.Method.GET, resolveUrl(url), null, headers).map{
            // Reset before filling so a repeated discover never keeps products from an earlier
            // reply.
            all_product = ArrayList()
            var singleProduct = true
            // The top-level country is shared by every listed product.
            val country = it.optString("country")
            val products = it.optJSONArray("products")
            if(products != null) {
                singleProduct = false
                for (i in 0 until products.length()) {
                    val one = products.optJSONObject(i)
                    all_product!!.add(Product(one.optString("product"), one.optString("url"), country))
                }
            }else {
                active_product = Product(it.optString("product"), it.optString("url"), it.optString("country"))
            }
            if(singleProduct){ 1 }else{ 0 }
        }
    }

    /**
     * Makes the first product with a matching id the active one. An unknown id, or an empty list,
     * leaves active_product unchanged.
     */
    fun select_region(productId: String){
        if(all_product != null){
            for(i in 0..(all_product!!.size-1)){
                if(all_product!![i].product == productId) {
                    active_product = all_product!![i]
                    break
                }
            }
        }
    }

    /**
     * Linear search over the same list. Returns "" when the id is absent, which includes every
     * case where discover got a single product.
     */
    fun getUrlFromProductId(productId: String): String{
        if(all_product != null){
            for(i in 0..(all_product!!.size-1)){
                if(all_product!![i].product == productId) {
                    return all_product!![i].url
                }
            }
        }
        return ""
    }

    /**
     * Fields read from the login reply; a tag missing from the reply leaves its field as "".
     */
    data class LoginData(
            var token: String,
            var identityGuid: String,
            var accountGuid: String)
    /**
     * Sends the device description as an XML body and the credentials in a Basic Authorization
     * header. Reads token, identityGuid and accountGuid from the XML reply.
     */
    fun login(deviceId: String, login: String, password: String): Single<LoginData> {
        val url = URL_LOGIN
        // Build device model
        val man = Build.MANUFACTURER
        val md = Build.MODEL

        /**
         * The device model is "manufacturer model"; for example, manufacturer "Acme" and model
         * "Box 2" give "Acme Box 2".
         */
        var deviceModel = if ("prod".contains("FTV")) {
            "$man ${md.replace("AFTMM", "FireTV")}"
        } else {
            "$man $md"
        }
        /**
         * When the model already begins with the manufacturer, ignoring case, the model alone is
         * used. So "Acme" and "acme box" give "acme box" rather than "Acme acme box".
         */
        if(md != null && man != null &&
           md.toLowerCase().startsWith(man.toLowerCase())){
            deviceModel = md.replace("AFTMM", "FireTV")
        }
        /**
         * Falls back to a fixed model name when the built string is empty or the text "null".
         */
        if(deviceModel == null || deviceModel == "" || deviceModel == "null"){
            deviceModel = if ("prod".contains("FTV")) { "Amazon FireTV" }else{ "AndroidTV" }
        }
        val body = "<device><deviceId>$deviceId</deviceId><type>$TYPE</type><deviceModel>$deviceModel</deviceModel></device>"
        // Build authorization header
        val b64auth_creds = "Basic " + Base64.encodeToString("$login:${Base64.encodeToString(password.toByteArray(), Base64.DEFAULT)}".toByteArray(), Base64.NO_WRAP)
        val headers = HashMap<String, String>()
        headers["Authorization"] = b64auth_creds
        headers["Content-Type"] = "application/xml"
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"

        // Reads the login fields from the response
        fun convertxml(myxml: String): LoginData {
            val loginData = LoginData("", "", "")
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(myxml))
            // For each tag of interest the parser steps once to its text. A tag with no text keeps
            // the default "", and a tag that appears more than once keeps its last text.
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "token" -> { parser.next(); if (parser.text != null) loginData.token = parser.text }
                        "identityGuid" -> { parser.next(); if (parser.text != null) loginData.identityGuid = parser.text }
                        "accountGuid" -> { parser.next(); if (parser.text != null) loginData.accountGuid = parser.text }
                    }
                }
                parser.next()
            }
            return loginData
        }

        //Use the low level get data
        return requestManager.getString(Request.Method.POST, resolveUrl(url), body, headers).map { convertxml(it) }

    }

    /**
     * Unregisters the device: its id fills the {deviceID} path slot and is also sent as a header.
     * The reply string is passed on unparsed.
     */
    fun logout(deviceId: String, deviceToken: String): Single<String> {
        val url = URL_LOGOUT.replace("{deviceID}", deviceId)
        val headers = HashMap<String, String>()
        // The token is URL-decoded before going into the header. The query-string calls elsewhere
        // insert tokens unchanged.
        headers["X-Clearleap-DeviceToken"] = URLDecoder.decode(deviceToken, "UTF-8")
        headers["X-Clearleap-DeviceId"] = deviceId
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(Request.Method.DELETE, resolveUrl(url), "", headers)
    }

    /**
     * The defaults mark missing tags: rendezvousCode stays -1, and the other fields stay 0 or "",
     * when the reply lacks them.
     */
    data class CodeReturn(
             var rendezvousCode: Int = -1,
             var retryInterval: Int = 0,
             var retryDuration: Int = 0,
             var deviceToken: String = "",
             var identityGuid: String = "",
             var accountGuid: String = "",
             var catalogRootUrl: String = "",
             var product: String = "")
    /**
     * Asks for a rendezvous code for this device without user credentials, on the host taken from
     * the product list. The reply is read into CodeReturn, including retry timing, device token,
     * guids, catalog root URL and product.
     */
    fun provisionDevice(deviceId: String): Single<CodeReturn> {
        // Reads the provisioning fields from the response
        fun convertxml(myxml: String): CodeReturn {
            val codeReturn = CodeReturn()
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(myxml))
            // Numeric tags go through toInt, so non-numeric text there throws inside map and the
            // Single fails. Text tags keep their defaults when empty.
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "rendezvousCode" -> { parser.next(); if (parser.text != null) codeReturn.rendezvousCode = parser.text.toInt() }
                        "retryInterval" -> { parser.next(); if (parser.text != null) codeReturn.retryInterval = parser.text.toInt() }
                        "retryDuration" -> { parser.next(); if (parser.text != null) codeReturn.retryDuration = parser.text.toInt() }
                        "deviceToken" -> { parser.next(); if (parser.text != null) codeReturn.deviceToken = parser.text }
                        "identityGuid" -> { parser.next(); if (parser.text != null) codeReturn.identityGuid = parser.text }
                        "accountGuid" -> { parser.next(); if (parser.text != null) codeReturn.accountGuid = parser.text }
                        "catalogRootUrl" -> { parser.next(); if (parser.text != null) codeReturn.catalogRootUrl = parser.text }
                        "product" -> { parser.next(); if (parser.text != null) codeReturn.product = parser.text }
                    }
                }
                parser.next()
            }
            return codeReturn
        }

        // Build device name
        val man = Build.MANUFACTURER
        val md = Build.MODEL
        /**
         * Same naming rule as login, but without the model code replacement.
         */
        var deviceModel = "$man $md"
        if(md != null && man != null &&
                md.toLowerCase().startsWith(man.toLowerCase())){
            deviceModel = md
        }
        // Build end url
        if(deviceModel == null || deviceModel == "" || deviceModel == "null"){
            deviceModel = if ("prod".contains("FTV")) { "FireTv" }else{ "AndroidTV" }
        }
        /**
         * URL-encoded because it goes into the query; "Acme Box" becomes "Acme+Box". The same
         * value is sent as both deviceModel and deviceName.
         */
        deviceModel = URLEncoder.encode(deviceModel)
        val url = URL_PROVISION_DEVICE + "?deviceId=$deviceId&type=$TYPE&deviceModel=$deviceModel&deviceName=$deviceModel"

        // Build headers
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/xml"
        headers["X-Clearleap-DeviceId"] = deviceId
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(Request.Method.GET, resolveUrl(url), null, headers).map {
            // Convert XML
            convertxml(it)
        }
    }

    /**
     * Clears both kids-mode settings with one DELETE whose body names kidsModeIgnore and
     * kidsModePIN with empty values. The Single emits whether the reply status is "success".
     */
    fun kidsModeReset(deviceID: String, deviceToken: String): Single<Boolean> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/xml"
        headers["X-Clearleap-DeviceId"] = deviceID
        headers["X-Clearleap-DeviceToken"] = deviceToken
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        // The language query value comes from the application's language region.
        return requestManager.getString(Request.Method.DELETE, resolveUrl(URL_PIN_CODE+"?language="+(context.applicationContext as HBOApplication).getLanguageRegion()), "<request><setting Name='kidsModeIgnore'></setting><setting Name='kidsModePIN'></setting></request>",headers).map { rep -> isAddRemoveSuccess(rep) }
    }

    /**
     * When value is true, it posts kidsModeIgnore=true. When false, it posts an empty
     * kidsModeIgnore together with the given PIN as kidsModePIN, in a single request.
     */
    fun kidsModeIgnore(deviceID: String, deviceToken: String, pin:String, value:Boolean): Single<Boolean> {
        val body = when(value){
            true -> "<request><setting Name='kidsModeIgnore'>true</setting></request>"
            false -> "<request><setting Name='kidsModeIgnore'></setting> <setting Name='kidsModePIN'>$pin</setting></request>"
        }
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/xml"
        headers["X-Clearleap-DeviceId"] = deviceID
        headers["X-Clearleap-DeviceToken"] = deviceToken
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(Request.Method.POST, resolveUrl(URL_PIN_CODE+"?language="+(context.applicationContext as HBOApplication).getLanguageRegion()), body, headers).map { rep -> isAddRemoveSuccess(rep) }
    }

    /**
     * Unlike the two calls above, the device id and token go in the query string rather than in
     * headers, and no language is sent.
     */
    fun deletePinCode(deviceID: String, deviceToken: String, pin: String): Single<Boolean> {
       val body =  "<request><setting Name='kidsModePIN'>$pin</setting></request>"
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/xml"
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(Request.Method.DELETE, resolveUrl("$URL_PIN_CODE?deviceId=$deviceID&deviceToken=$deviceToken"), body, headers).map { rep -> isAddRemoveSuccess(rep) }
    }

    fun forgot_password(email: String): Single<Boolean> {
        val url = "$URL_FORGOT_PASSWORD?userId=${URLEncoder.encode(email, "UTF-8")}"
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/xml"
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(Request.Method.POST, resolveUrl(url), null, headers).map{ isAddRemoveSuccess(it) }
    }

    /**
     * Sends two requests to the settings path: a POST setting kidsModeIgnore to true, and a DELETE
     * carrying kidsModePIN with the given code. zip waits for both and emits true only when both
     * results are true.
     */
    fun forgot_pin(deviceId: String, deviceToken: String, pinCode: String): Single<Boolean> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/xml"
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        val url = "$URL_SETTINGS?deviceId=${deviceId}&deviceToken=${deviceToken}"
        val delete = "<request><setting Name='kidsModeIgnore'>true</setting></request>"
        val kids = "<request><setting Name='kidsModePIN'>${pinCode}</setting></request>"

        val req1 = requestManager.getString(Request.Method.POST, resolveUrl(url), delete, headers).map{ rep -> isAddRemoveSuccess(rep) }
        val req2 = requestManager.getString(Request.Method.DELETE, resolveUrl(url), kids, headers).map{ rep -> isAddRemoveSuccess(rep) }
        // An error from the DELETE is turned into true, so only a reported non-success status from
        // it can make the result false. An error from the POST fails the whole Single.
        return Single.zip( req1, req2.onErrorReturnItem(true), BiFunction<Boolean, Boolean, Boolean> { t1, t2 -> t1 && t2 })
    }

    /**
     * Reads the account settings and records whether a kids PIN exists. It then hands the settings
     * to the next setup step, whose Single becomes the result. Example: [kidsModePIN="1234"] sets
     * the lock flag to true; [kidsModePIN=""], or no such setting, leaves it false.
     */
    fun init_account(deviceId: String, deviceToken: String): Single<Int> {
        return account_settings(deviceId, deviceToken).flatMap { settings ->
            var kidsLock = false
            for (setting in settings) {
                if (setting.name == "kidsModePIN" && setting.value.isNotEmpty()) {
                    kidsLock = true
                    break
                }
            }
            //Check not kids
            if(!SettingsManager.isKidsMode()) {
                //Store kid lock
                SettingsManager.setmPin(kidsLock)
            }
            // Stores settings, identity (the user's e-mail), languages, account, device id and
            // token, then fills the home slots.
            InitAccountSettingsStep(this, deviceId, deviceToken).apply(settings)
        }
    }

    /**
     * Emits the identity settings as name/value pairs, in reply order.
     */
    fun account_settings(deviceId: String, deviceToken: String): Single<List<Setting>> {
        // Reads every setting of the response
        fun convertxml(myxml: String): ArrayList<Setting> {
            val settings = ArrayList<Setting>()
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(myxml))
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                // Example: <setting Name='kidsModePIN'>1234</setting> gives Setting("kidsModePIN",
                // "1234"). An empty or self-closing element gives an empty value, because the next
                // event is not TEXT. A missing Name attribute gives "".
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "setting") {
                    val name = parser.getAttributeValue(null, "Name") ?: ""
                    parser.next()
                    val text = if (parser.eventType == XmlPullParser.TEXT) parser.text ?: "" else ""
                    settings.add(Setting(name, text))
                }
                parser.next()
            }
            return settings
        }

        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/xml"
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        val url = "$URL_SETTINGS?deviceId=${deviceId}&deviceToken=${deviceToken}"
        return requestManager.getString(Request.Method.GET, resolveUrl(url), null, headers)
                .map{convertxml(it)}
                .map{it.toList() }

    }

    /**
     * A null id or token is written into the query as the text "null".
     */
    internal fun account_identity(deviceId: String?, deviceToken: String?): Single<Identity> {
        // Reads the identity of the response
        fun convertxml(myxml: String): Identity {
            val identity = Identity(null, null, null, null)
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(myxml))
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "firstName") {
                    parser.next()
                    if (parser.text != null) {
                        identity.firstName = parser.text
                    }
                }
                parser.next()
            }
            return identity
        }

        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/xml"
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        val url = "$URL_IDENTITY?deviceId=${deviceId}&deviceToken=${deviceToken}"
        return requestManager.getString(Request.Method.GET, resolveUrl(url), null, headers)
                .map(AccountIdentityMapper)

    }

    /**
     * Same query shape as account_identity, but sent without a Content-Type header.
     */
    internal fun account_languages(deviceId: String?, deviceToken: String?): Single<List<Language>> {
        // Reads every language of the response
        fun convertxml(myxml: String): List<Language> {
            val languages = ArrayList<Language>()
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(myxml))
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "language") {
                    val code = parser.getAttributeValue(null, "code") ?: ""
                    parser.next()
                    val name = if (parser.eventType == XmlPullParser.TEXT) parser.text ?: "" else ""
                    languages.add(Language(code, "", name))
                }
                parser.next()
            }
            return languages
        }

        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        val url = "$URL_LANGUAGE?deviceId=${deviceId}&deviceToken=${deviceToken}"
        return requestManager.getString(Request.Method.GET, resolveUrl(url), null, headers)
                .map(AccountLanguagesMapper)

    }

    /**
     * The mapper receives a converter built on this client.
     */
    fun account_details(deviceId: String?, deviceToken: String?): Single<Account> {
        // Reads the account of the response
        fun convertxml(myxml: String): Account {
            val account = Account()
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(myxml))
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "guid" -> { parser.next(); if (parser.text != null) account.guid = parser.text }
                        "name" -> { parser.next(); if (parser.text != null) account.firstName = parser.text }
                    }
                }
                parser.next()
            }
            return account
        }

        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        val url = "$URL_ACCOUNT?deviceId=${deviceId}&deviceToken=${deviceToken}"
        return requestManager.getString(Request.Method.GET, resolveUrl(url), null, headers)
                .map(AccountDetailsMapper(AccountDetailsConverter(this)))
    }

    /**
     * Turns a catalog page reply into a Channel. The <channel> part before the first <item>
     * becomes the header, and each following item is appended to items. When filterReco is set, an
     * item goes to recos instead if one of its keywords contains "shelf". Items whose itemType is
     * "EXTERNAL" are dropped. IO and XML parser errors are logged, and the channel built so far is
     * returned.
     */
    @Throws(XmlPullParserException::class)
    fun convertPageXML(myxml: String, filterReco: Boolean = false): Channel {
        val channel = Channel()
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(StringReader(myxml))
        try {
            loop@ while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "channel" -> {
                            // parseItem stops at the first <item> start tag without consuming it.
                            // continue skips the parser.next() below, so that same tag is handled
                            // by the "item" branch on the next pass.
                            channel.header = parseItem(parser, "channel", "item")
                            continue@loop
                        }
                        "item" -> {
                            // parseItem returns on the item's end tag. continue leaves that end
                            // tag for the next pass, where it falls through to parser.next().
                            val item = parseItem(parser, "item")
                            if ("EXTERNAL" != item.itemType) {
                                // Items tagged with a "shelf" keyword are recommendations
                                if (filterReco && item.keywords != null) {
                                    var isReco = false
                                    // Keywords ["new", "shelf-top"] send the item only to recos. A
                                    // list with no "shelf" match puts it in items. Both lists are
                                    // reached through ?., so a null list skips the add.
                                    for (keyword in item.keywords!!) {
                                        if (keyword.contains("shelf")) {
                                            channel.recos?.add(item)
                                            isReco = true
                                            break
                                        }
                                    }
                                    if (!isReco) {
                                        channel.items?.add(item)
                                    }
                                } else {
                                    channel.items?.add(item)
                                }
                            }
                            continue@loop
                        }
                        "status" -> {
                            parser.next()
                            // Any status text other than "success" (ignoring case) rejects the
                            // whole page, unless the raw reply contains "CL2003" anywhere.
                            if (parser.text.toLowerCase() != "success" && !myxml.contains("CL2003")) {
                                throw HBOException(myxml)
                            }
                            continue@loop
                        }
                    }
                }
                parser.next()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        return channel
    }

    /**
     * Scans a manifest's StreamIndex elements for audio languages. Returns "org" as soon as an
     * audio stream with Language "org" is seen, otherwise the first audio Language found, or ""
     * when there is none.
     */
    @Throws(XmlPullParserException::class)
    fun extractFirstAudioForManifest(myxml: String): String {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(StringReader(myxml))
        var language = ""
        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "StreamIndex") {
                    var type = ""
                    var streamLanguage = ""
                    // The check runs after every attribute, so it fires only once both Type and
                    // Language of this element have been read. With Type="audio" Language="deu",
                    // the first pass sees no language and the second records "deu".
                    for (i in 0 until parser.attributeCount) {
                        if (parser.getAttributeName(i) == "Type") {
                            type = parser.getAttributeValue(i)
                        } else if (parser.getAttributeName(i) == "Language") {
                            streamLanguage = parser.getAttributeValue(i)
                        }
                        // Once language is set, later audio streams matter only if they are "org".
                        // Streams "deu" then "org" return "org"; streams "deu" then "eng" return
                        // "deu".
                        if (type == "audio" && streamLanguage != "" && language == "") {
                            language = streamLanguage
                        } else if (type == "audio" && streamLanguage == "org") {
                            return "org"
                        }
                    }
                }
                parser.next()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        return language
    }

    /**
     * Finds the first ProtectionHeader, Base64-decodes it, and returns the text between <LA_URL>
     * and </LA_URL>. Returns null when that header lacks the tags, and "" when there is no
     * ProtectionHeader or parsing fails.
     */
    @Throws(XmlPullParserException::class)
    fun extractURL(myxml: String): String? {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(StringReader(myxml))
        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "ProtectionHeader") {
                    parser.next()
                    val result = Base64.decode(parser.text, Base64.DEFAULT)
                    // Drops the control and non-ASCII bytes of the decoded header
                    val header = String(result.filter { it > 3 }.toByteArray(), Charsets.UTF_8)
                    if (header.contains("<LA_URL>") && header.contains("</LA_URL>")) {
                        // 8 is the length of "<LA_URL>", so the substring starts right after the
                        // opening tag: "<LA_URL>abc</LA_URL>" yields "abc".
                        return header.substring(header.indexOf("<LA_URL>") + 8, header.indexOf("</LA_URL>"))
                    }
                    return null
                }
                parser.next()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Reports whether the <status> text equals "success", ignoring case. With several status tags,
     * the last one decides. A reply with no status, or one whose parsing fails before a status is
     * read, gives false.
     */
    @Throws(XmlPullParserException::class)
    private fun isAddRemoveSuccess(myxml: String): Boolean {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(StringReader(myxml))
        var success = false
        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "status") {
                    parser.next()
                    success = parser.text?.toLowerCase() == "success"
                }
                parser.next()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        return success
    }

    /**
     * Builds the playback description: manifest url, chain-play timer, end-credits cue point, the
     * current item from the channel header, and the next item. It applies the same status rule as
     * convertPageXML. It also uses the same continue pattern, which leaves the channel parse's
     * break tag for the "item" branch.
     */
    @Throws(XmlPullParserException::class)
    private fun convertPlaybackXML(myxml: String): Playback_item {
        val playback_item = Playback_item()
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(StringReader(myxml))
        try {
            loop@ while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "chainplayTimer" -> {
                            parser.next()
                            // The timer text goes through toInt; non-numeric text throws an
                            // exception that the catches below do not handle.
                            playback_item.chainplayTimer = parser.text.toInt()
                            continue@loop
                        }
                        "status" -> {
                            parser.next()
                            if (parser.text.toLowerCase() != "success" && !myxml.contains("CL2003")) {
                                throw HBOException(myxml)
                            }
                            continue@loop
                        }
                        "url" -> {
                            parser.next()
                            playback_item.url_manifest = parser.text
                            continue@loop
                        }
                        "item" -> {
                            playback_item.nextItem = parseItem(parser, "item")
                            continue@loop
                        }
                        "cuePoint" -> {
                            // Only a cuePoint whose first attribute value is "end_credits" is
                            // stored, as an integer. Other cue points just step to their text.
                            if (parser.getAttributeValue(0) == "end_credits") {
                                parser.next()
                                playback_item.cuePoint = parser.text.toInt()
                            } else {
                                parser.next()
                            }
                            continue@loop
                        }
                        "channel" -> {
                            playback_item.currentItem = parseItem(parser, "channel", "item")
                            continue@loop
                        }
                    }
                }
                parser.next()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        return playback_item
    }

    /**
     * Reads one element's subtree into an Item. It starts at the element's start tag and loops
     * until the matching end tag of type or, when breakType is set, the first start or end event
     * named breakType. That stop event is not consumed. Only IO and XML parser errors are caught,
     * so number or colour parsing errors leave the method.
     */
    fun parseItem(parser: XmlPullParser, type: String = "item", breakType: String? = null): Item {
        val item = Item()
        val contents = ArrayList<Content>()
        try {
            // Stops at the closing tag of the item, or at the first breakType tag
            while (!(parser.eventType == XmlPullParser.END_TAG && parser.name == type)
                    && !(parser.name == breakType && parser.name != null)) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "subTitle" -> {
                            // Subtitle attributes are taken by position: the first four in
                            // document order. An element with fewer than four attributes is
                            // skipped.
                            if (parser.attributeCount >= 4) {
                                item.addSubtitleTrack(SubtitleTrack(parser.getAttributeValue(0),
                                        parser.getAttributeValue(1), parser.getAttributeValue(2),
                                        parser.getAttributeValue(3)))
                            }
                        }
                        "description" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.description = parser.text
                            }
                        }
                        "language" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.language = parser.text
                            }
                        }
                        "tagline" -> {
                            // The inner loop consumes the whole tagline subtree up to its end tag.
                            // The outer parser.next() then moves past that end tag.
                            val tagline = Tagline()
                            while (parser.eventType != XmlPullParser.END_TAG || parser.name != "tagline") {
                                if (parser.eventType == XmlPullParser.START_TAG) {
                                    when (parser.name) {
                                        "color" -> {
                                            parser.next()
                                            if (parser.text != null) {
                                                // parseColor accepts forms such as "#RRGGBB". Other
                                                // text throws IllegalArgumentException, which is not
                                                // caught here.
                                                tagline.color = Color.parseColor(parser.text)
                                            }
                                        }
                                        "position" -> {
                                            parser.next()
                                            if (parser.text != null) {
                                                tagline.position = parser.text
                                            }
                                        }
                                        "line1" -> {
                                            parser.next()
                                            if (parser.text != null) {
                                                tagline.line1 = parser.text
                                            }
                                        }
                                        "line2" -> {
                                            parser.next()
                                            if (parser.text != null) {
                                                tagline.line2 = parser.text
                                            }
                                        }
                                        "line3" -> {
                                            parser.next()
                                            if (parser.text != null) {
                                                tagline.line3 = parser.text
                                            }
                                        }
                                    }
                                }
                                parser.next()
                            }
                            item.tagline = tagline
                        }
                        "episode" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.episode = parser.text
                            }
                        }
                        "credit" -> {
                            // The credit kind comes from the first attribute. A year is parsed as
                            // an integer; actors, and directors or creators, are appended as text;
                            // other kinds are ignored.
                            when (parser.getAttributeValue(0)) {
                                "year" -> {
                                    parser.next()
                                    item.year = parser.text.toInt()
                                }
                                "actor" -> {
                                    parser.next()
                                    item.addActor(parser.text)
                                }
                                "director", "creator" -> {
                                    parser.next()
                                    item.addRealisator(parser.text)
                                }
                            }
                        }
                        "rating" -> {
                            parser.next()
                            if (parser.text != null) {
                                try {
                                    // Only the rating is guarded. A non-numeric value is logged,
                                    // and ratingLevel keeps its previous value.
                                    item.ratingLevel = parser.text.toInt()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        "result" -> { }
                        "season" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.season = parser.text.toInt()
                            }
                        }
                        "series" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.series = parser.text
                            }
                        }
                        "available" -> {
                            parser.next()
                            val available = parser.text
                            // The value is split on ";" only to check that some part starts with
                            // "start". The date itself is the text after the first "=" of the
                            // whole value. For "start=<timestamp>;end=<timestamp>" that is
                            // "<timestamp>;end", and parse reads the leading timestamp and ignores
                            // the rest.
                            val parts = available.split(";")
                            for (part in parts) {
                                if (part.startsWith("start")) {
                                    val start = available.split("=")[1]
                                    // The pattern has no zone, so SimpleDateFormat reads the time
                                    // in the device's default time zone.
                                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    try {
                                        item.pubDate = format.parse(start)
                                    } catch (e: ParseException) {
                                        e.printStackTrace()
                                    }
                                    break
                                }
                            }
                        }
                        "parentGuid" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.parentGuid = parser.text
                            }
                        }
                        "episodeInSeason" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.episodeInSeason = parser.text.toInt()
                            }
                        }
                        "ttl" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.ttl = parser.text.toInt()
                            }
                        }
                        "guid" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.guid = parser.text
                            }
                        }
                        "link" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.link = parser.text
                            }
                        }
                        "category" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.category = parser.text
                            }
                        }
                        "title" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.title = parser.text
                            }
                        }
                        "shortcutToGuid" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.shortcutToGuid = parser.text
                            }
                        }
                        "keywords" -> {
                            parser.next()
                            if (parser.text != null) {
                                // Spaces are removed before splitting, so "kids, shelf-1" becomes
                                // ["kids", "shelf-1"]. convertPageXML checks these values for
                                // "shelf".
                                item.keywords = parser.text.replace(" ", "").split(',')
                            }
                        }
                        "content" -> {
                            val content = Content()
                            // Attributes here are matched by name, unlike thumbnails and
                            // subtitles. The duration must be an integer.
                            for (i in 0 until parser.attributeCount) {
                                when (parser.getAttributeName(i)) {
                                    "duration" -> content.duration = parser.getAttributeValue(i).toInt()
                                    "medium" -> content.medium = parser.getAttributeValue(i)
                                    "profile" -> content.profile = parser.getAttributeValue(i)
                                    "url" -> content.url = parser.getAttributeValue(i)
                                    "type" -> content.type = parser.getAttributeValue(i)
                                }
                            }
                            // The PlayReady smooth streaming content is the one to play
                            if (content.profile!!.contains("SMOOTH-PlayReady", true)) {
                                // When several contents match, the last one becomes item.content.
                                // Every content, matching or not, is also kept in contents.
                                item.content = content
                            }
                            contents.add(content)
                        }
                        "houseId" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.houseId = parser.text
                            }
                        }
                        "itemType" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.itemType = parser.text
                            }
                        }
                        "analyticsLabel" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.analyticsLabel = parser.text
                            }
                        }
                        "thumbnail" -> {
                            // Thumbnail attributes are positional: the first two as text, the
                            // third and fourth as integers. An empty first attribute, or fewer
                            // than four attributes, skips the thumbnail.
                            if (parser.attributeCount >= 4 && parser.getAttributeValue(0) != "") {
                                item.thumbnails!!.add(Thumbnail(parser.getAttributeValue(0),
                                        parser.getAttributeValue(1), parser.getAttributeValue(2).toInt(),
                                        parser.getAttributeValue(3).toInt()))
                            }
                        }
                        "totalResults" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.totalResults = parser.text.toInt()
                            }
                        }
                        "parentFolderUri" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.parentFolderUri = parser.text
                            }
                        }
                        "bookmark" -> {
                            parser.next()
                            if (parser.text != null) {
                                item.bookmark = parser.text.toInt()
                            }
                        }
                    }
                }
                // Assigned on every pass, but it is the same list object each time, so the item
                // ends up holding all contents read.
                item.contents = contents
                parser.next()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        return item
    }

    /**
     * Loads the catalog root of the active product with the standard device parameters and no
     * paging limit.
     */
    fun getHome(): Single<Channel> {
        return getPage(BASE_URL_HOME)
    }


    /**
     * Searches the catalog and returns one fixed page of up to 30 results, sorted by name
     * ascending. In kids mode the genre=kids filter is added to the query.
     */
    fun search(query: String?): Single<Channel> {
        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"

        val always_can_watch_keyword = "genre=kids"
        var params = "&query=${query}&offset=0&sort=name&order=asc&max=30"
        if(SettingsManager.isKidsMode()){
            params = "&query=${query}&$always_can_watch_keyword&sort=name&order=asc&offset=0&max=30"
        }

        // The query begins with the "?" from getParameters, and the search parameters follow with
        // "&".
        return requestManager.getString(Request.Method.GET, resolveUrl(URL_QUERY + getParameters(context) + params), null, headers)
                .map{convertPageXML(it)}

    }

    fun getWatchList(): Single<Channel> {
        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"

        // The watch list folder differs between Nordic and other regions
        if((context.applicationContext as HBOApplication).isNordic()){
            // The folder id is fixed per region branch, and at most getMAX_ITEMS_CALL() items are
            // requested.
            return requestManager.getString(Request.Method.GET, resolveUrl(URL_WATCH_LIST + "browse/249d9c08-c48f-4482-b46d-5244716db727" + getParameters(context) + "&max=" + getMAX_ITEMS_CALL()), null, headers)
                    .map{convertPageXML(it)}
        }
        return requestManager.getString(Request.Method.GET, resolveUrl(URL_WATCH_LIST + "browse/5f48ce39-2c2e-4fe3-99b5-bc477e0fc0c4" + getParameters(context) + "&max=" + getMAX_ITEMS_CALL()), null, headers)
                .map{convertPageXML(it)}

    }

    /**
     * Adds a title by guid to the watch list with a POST; removeFromWatchList sends the same URL
     * with a DELETE. The device id and token come from the application's stored data. The result
     * is whether the reply status is success.
     */
    fun addToWatchList(guid: String?): Single<Boolean> {
        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(Request.Method.POST, resolveUrl("${URL_WATCH_LIST}savedAsset?guid=${guid}&deviceId=${(context.applicationContext as HBOApplication).local_data_helper.deviceId}&deviceToken=${(context.applicationContext as HBOApplication).local_data_helper.deviceToken}"), null, headers).map{ isAddRemoveSuccess(it) }
    }

    fun removeFromWatchList(guid: String?): Single<Boolean> {
        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(Request.Method.DELETE, resolveUrl("${URL_WATCH_LIST}savedAsset?guid=${guid}&deviceId=${(context.applicationContext as HBOApplication).local_data_helper.deviceId}&deviceToken=${(context.applicationContext as HBOApplication).local_data_helper.deviceToken}"), null, headers).map{ isAddRemoveSuccess(it) }
    }

    /**
     * Fetches playback data. baseURL must already hold a query string, because the extra
     * parameters start with "&". A 302 reported as ServerError is followed by hand to its Location
     * header, with fresh client headers; any other error is rethrown. The final reply goes through
     * convertPlaybackXML.
     */
    fun getPlayback(baseURL: String?, deviceId: String?, deviceToken: String?, language: String?, contentId: String?, categoryId: String?): Single<Playback_item> {
        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(Request.Method.GET, resolveUrl("$baseURL&deviceId=$deviceId&deviceToken=$deviceToken&language=$language&responseType=xml"), null, headers)
                .onErrorResumeNext(Function<Throwable, SingleSource<out String>> { throwable ->
                    if(throwable is ServerError){
                        // The redirect is followed only when the response has headers and one of
                        // them is named exactly "Location". Otherwise the original error is
                        // thrown.
                        if(throwable.networkResponse.statusCode == 302 && !throwable.networkResponse.allHeaders.isNullOrEmpty()) {
                            val location_header = throwable.networkResponse.allHeaders!!.find { h -> h.name == "Location" }
                            if (location_header != null) {
                                val headers = HashMap<String, String>()
                                headers["X-Client-Name"] = TYPE
                                headers["X-Client-Version"] = "1.2.3"
                                return@Function requestManager.getString(Request.Method.GET, URL(location_header.value), null, headers)
                            }
                        }
                    } else if (throwable is AuthFailureError) {
                    }
                    throw throwable
                }).map {
                    convertPlaybackXML(it)
                }
    }

    /**
     * Reports the playback position: bookmarkSecs is added to a query that baseURL must already
     * have started. Sends a POST when isEnded is false and a DELETE when it is true, and returns
     * the raw reply.
     */
    fun sendHeartbit(baseURL: String?, deviceId: String?, deviceToken: String?, language: String?, contentId: String?, categoryId: String?, bookmarkSecs: Int, isEnded: Boolean): Single<String> {
        val url = "$baseURL&deviceId=$deviceId&deviceToken=$deviceToken&language=$language&responseType=xml&bookmarkSecs=$bookmarkSecs"
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/xml"
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(if(isEnded){ Request.Method.DELETE }else{ Request.Method.POST }, resolveUrl(url), null, headers)
    }

    /**
     * Downloads a manifest as text, following one 302 redirect by hand as getPlayback does. The
     * body is returned unparsed.
     */
    fun getManifest(url: String): Single<String> {
        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(Request.Method.GET, resolveUrl(url), null, headers)
                .onErrorResumeNext(Function<Throwable, SingleSource<out String>> { throwable ->
                    if(throwable is ServerError){
                        if(throwable.networkResponse.statusCode == 302 && !throwable.networkResponse.allHeaders.isNullOrEmpty()) {
                            val location_header = throwable.networkResponse.allHeaders!!.find { h -> h.name == "Location" }
                            if (location_header != null) {
                                val headers = HashMap<String, String>()
                                headers["X-Client-Name"] = TYPE
                                headers["X-Client-Version"] = "1.2.3"
                                return@Function requestManager.getString(Request.Method.GET, URL(location_header.value), null, headers)
                            }
                        }
                    }
                    throw throwable
                })

    }

    /**
     * Derives a base URL. The manifest URL with "/manifest" removed is fetched, and the first
     * <url> text in the reply is emitted. When the reply has no url text, the manifest URL itself
     * is emitted. Example: "<host>/a/manifest" is requested as "<host>/a".
     */
    fun getBaseImageURL(manifest: String): Single<String> {
        // Reads the first url of the response, empty if there is none
        fun convertxml(myxml: String): String {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(myxml))
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "url") {
                    parser.next()
                    return parser.text ?: ""
                }
                parser.next()
            }
            return ""
        }

        val url = manifest.replace("/manifest", "")
        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"
        return requestManager.getString(Request.Method.GET, resolveUrl(url), null, headers)
                .map { convertxml(it) }
                .map { returned ->
                    if(returned == "") {
                        return@map manifest
                    }
                    return@map returned
                }
    }

    /**
     * Shortcut with neither recommendation filtering nor a paging limit.
     */
    fun getPage(urlString: String): Single<Channel> {
        return getPage(urlString, false, false)
    }

    /**
     * Loads a catalog page. isToLimit asks for the first getMAX_ITEMS_CALL() items, and filterReco
     * is passed on to convertPageXML. urlString must have no query part, because getParameters
     * starts one with "?".
     */
    fun getPage(urlString: String, filterReco: Boolean = false, isToLimit: Boolean = false): Single<Channel> {
        var params = ""
        if(isToLimit) {
            params = "&offset=0&max=" + getMAX_ITEMS_CALL()
        }

        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"

        val finalURL = if ("prod".contains("FTV")) {
            urlString.replace("androidtv", "firetv")
        } else {
            urlString
        }

        return requestManager.getString(Request.Method.GET, resolveUrl(finalURL + getParameters(context) + params), null, headers)
                .map{convertPageXML(it, filterReco)}
    }

    /**
     * Paged variant in which offset is a page index, not an item index. With a page size of 30,
     * offset 2 requests "&offset=60&max=30", which is items 60 to 89.
     */
    fun getPage(urlString: String, offset: Int): Single<Channel> {
        val headers = HashMap<String, String>()
        headers["X-Client-Name"] = TYPE
        headers["X-Client-Version"] = "1.2.3"

        val finalURL = if ("prod".contains("FTV")) {
            urlString.replace("androidtv", "firetv")
        } else {
            urlString
        }

        return requestManager.getString(Request.Method.GET, resolveUrl(finalURL + getParameters(context) + "&offset=${offset * getMAX_ITEMS_CALL() }&max=${getMAX_ITEMS_CALL()}"), null, headers)
                .map{convertPageXML(it)}
    }

    /**
     * Page size for the watch list and both paging paths of getPage; search writes its own max=30.
     */
    fun getMAX_ITEMS_CALL(): Int = 30

    companion object {
        /**
         * Builds the leading query "?deviceId=..&deviceToken=..&language=.." from the
         * application's stored device data and language region. Callers append further parameters
         * with "&".
         */
        fun getParameters(context: Context): String {
            return "?deviceId=${(context.applicationContext as HBOApplication).local_data_helper.deviceId}&deviceToken=${(context.applicationContext as HBOApplication).local_data_helper.deviceToken}&language=${(context.applicationContext as HBOApplication).getLanguageRegion()}"
        }
    }

}
