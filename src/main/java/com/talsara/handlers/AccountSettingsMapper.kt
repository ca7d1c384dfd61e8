/*
 * Adapts AccountSettingsParser to RxJava's Function so streams can map XML to settings.
 */
package com.talsara.handlers

import com.talsara.models.Setting
import io.reactivex.functions.Function

internal object AccountSettingsMapper: Function<String, List<Setting>> {
    override fun apply(t: String): List<Setting> {
        return AccountSettingsParser.invoke(t)
    }
}
