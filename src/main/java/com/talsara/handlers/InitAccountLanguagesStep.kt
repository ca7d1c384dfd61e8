/*
 * Third chain step: saves the full language list on the application data, then fetches account
 * details and passes them to InitAccountDetailsStep.
 */
package com.talsara.handlers

import com.talsara.HBOApplication
import com.talsara.models.Language

import io.reactivex.Single
import io.reactivex.functions.Function

class InitAccountLanguagesStep(val parent:InitAccountIdentityStep): Function<List<Language>, Single<Int>> {
    override fun apply(it: List<Language>): Single<Int> {
        (parent.parent.client.context.applicationContext as HBOApplication).userData.all_languages = it
        return parent.parent.client.account_details(parent.parent.deviceId, parent.parent.deviceToken).flatMap(InitAccountDetailsStep(this))
    }
}
