package com.talsara.handlers

import io.reactivex.functions.Function

/**
 * Passes the response string to ForgotPasswordParser and returns its result.
 */
object ForgotPasswordFilter: Function<String, Boolean> {
    override fun apply(it: String): Boolean {
        return ForgotPasswordParser(it)
    }
}
