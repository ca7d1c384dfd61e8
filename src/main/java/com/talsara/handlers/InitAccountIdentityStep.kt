/*
 * Second chain step: stores the Identity and saves its username as the email. It then requests
 * account languages and hands them to InitAccountLanguagesStep.
 */
package com.talsara.handlers

import com.talsara.HBOApplication
import com.talsara.models.Identity

import io.reactivex.Single
import io.reactivex.functions.Function

class InitAccountIdentityStep(val parent:InitAccountSettingsStep): Function<Identity, Single<Int>> {
    override fun apply(it: Identity): Single<Int> {
        (parent.client.context.applicationContext as HBOApplication).userData.identity = it
        (parent.client.context.applicationContext as HBOApplication).userData.saved_email = it.username
        (parent.client.context.applicationContext as HBOApplication).local_data_helper.setUserMail(it.username)
        // Passes itself as parent so later steps reach the client through parent.parent.
        return parent.client.account_languages(parent.deviceId, parent.deviceToken).flatMap(InitAccountLanguagesStep(this))
    }
}
