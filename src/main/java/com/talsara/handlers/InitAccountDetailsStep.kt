/*
 * Final step of the account initialization chain. It stores the fetched Account and the device id
 * and token on the application and reloads settings. It then fetches the home channel and files
 * its items into four home slots. Client and device values come from walking three parent links
 * back to InitAccountSettingsStep.
 */
package com.talsara.handlers

import com.talsara.HBOApplication
import com.talsara.models.Account
import com.talsara.models.Channel
import com.talsara.screens.settings.SettingsManager

import io.reactivex.Single
import io.reactivex.functions.Function

class InitAccountDetailsStep(val parent:InitAccountLanguagesStep): Function<Account, Single<Int>> {
    override fun apply(it: Account): Single<Int> {
        (parent.parent.parent.client.context.applicationContext as HBOApplication).userData.account = it
        (parent.parent.parent.client.context.applicationContext as HBOApplication).local_data_helper.setDeviceId(parent.parent.parent.deviceId)
        (parent.parent.parent.client.context.applicationContext as HBOApplication).local_data_helper.setDeviceToken(parent.parent.parent.deviceToken)
        SettingsManager.loadSettings(parent.parent.parent.client.context, false)
        return parent.parent.parent.client.getHome().map { chnl: Channel ->
            // Home slots: 0 landing, 1 kids, 2 recently watched, 3 saved
            for (item in chnl.items!!) {
                // Items without keywords are skipped. Checks run in order, so an item matching
                // both landing and kids goes to slot 0, and a later match overwrites an earlier
                // one.
                item.keywords?.let { keywords ->
                    if (keywords.contains("landing")) (parent.parent.parent.client.context.applicationContext as HBOApplication).home[0] = item
                    else if (keywords.contains("kids") || keywords.contains("kids,lockable")) (parent.parent.parent.client.context.applicationContext as HBOApplication).home[1] = item
                    else if (keywords.contains("recentlywatched")) (parent.parent.parent.client.context.applicationContext as HBOApplication).home[2] = item
                    else if (item.itemType == "SAVED")(parent.parent.parent.client.context.applicationContext as HBOApplication).home[3] = item
                }
            }
            // The emitted 1 only marks completion and carries no data.
            1
        }
    }
}
