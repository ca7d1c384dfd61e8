package com.talsara.handlers

import io.reactivex.functions.Function

/**
 * Passes the response string to ForgotPasswordStatusParser and returns its result.
 */
object ForgotPasswordFilter: Function<String, Boolean> {
    override fun apply(it: String): Boolean {
        return ForgotPasswordStatusParser(it)
    }
}
