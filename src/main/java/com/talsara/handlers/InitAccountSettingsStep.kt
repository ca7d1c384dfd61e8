/*
 * Entry step of the account initialization chain: holds the client and device values every later
 * step reads, stores the settings list, then fetches the identity.
 */
package com.talsara.handlers

import com.talsara.HBOApplication
import com.talsara.models.Setting

import io.reactivex.Single
import io.reactivex.functions.Function

class InitAccountSettingsStep(val client: HBOClient, val deviceId:String, val deviceToken:String): Function<List<Setting>, Single<Int>> {
    override fun apply(it: List<Setting>): Single<Int> {
        (client.context.applicationContext as HBOApplication).userData.settings = it
        return client.account_identity(deviceId, deviceToken).flatMap (InitAccountIdentityStep(this))
    }
}
