/*
 * Scans settings for the kids-mode PIN entries, hands the resulting need-PIN decision to
 * SettingsManager, and returns the list unchanged so the chain continues.
 */
package com.talsara.handlers

import com.talsara.models.PinCodeStatus
import com.talsara.models.Setting
import com.talsara.screens.settings.SettingsManager
import io.reactivex.functions.Function

internal object AccountSettingsPinChecker: Function<List<Setting>, List<Setting>> {
    override fun apply(t: List<Setting>): List<Setting> {
        val pinCodeStatus = PinCodeStatus()
        for (setting in t) {
            if (setting.name == "kidsModeIgnore") {
                pinCodeStatus.kidsModeIgnorePresent = true
                // Only exact lowercase "true" counts; a later duplicate overwrites it.
                pinCodeStatus.kidsModeIgnore = (setting.value == "true")
            } else if (setting.name == "kidsModePIN") {
                // Presence alone sets this; the value is not read.
                pinCodeStatus.kidsModePIN = true
            }
        }
        SettingsManager.setmPin(pinCodeStatus.needPINRequest())
        return t
    }
}
