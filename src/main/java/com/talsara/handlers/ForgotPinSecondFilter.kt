/*
 * Maps a response string to whether ForgotPinStatusParser finds Success.
 */
package com.talsara.handlers

import io.reactivex.functions.Function

object ForgotPinSecondFilter: Function<String, Boolean> {
    override fun apply(it: String): Boolean {
        return ForgotPinStatusParser(it)
    }
}
