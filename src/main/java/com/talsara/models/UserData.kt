/*
 * Holds one user's session state: saved email, GUIDs, identity, language, account, settings,
 * language list and PIN; reset clears all of it except pin_code.
 */
package com.talsara.models

data class UserData (
    var saved_email: String? = null,
    var identityGuid: String? = null,
    var accountGuid: String? = null,
    var identity: Identity? = null,
    var language: Language? = null,
    var account: Account? = null,
    var settings: List<Setting>? = null,
    var all_languages: List<Language>? = null,
    var pin_code: String? = null
    ) {
    /**
     * Any settings or all_languages passed to the constructor are replaced here by empty lists.
     */
    init {
        settings = arrayListOf()
        all_languages = arrayListOf()
    }
    fun reset() {
        saved_email = null
        identityGuid = null
        accountGuid = null
        identity = null
        language = null
        account = null
        settings = arrayListOf()
        all_languages = arrayListOf()
    }
}
