package com.talsara.handlers

import io.reactivex.functions.Function

/**
 * RxJava adapter over LoginResponseParser. Incomplete login data is signalled as an error.
 */
internal object LoginResponseMapper : Function<String, HBOClient.LoginData?> {
    override fun apply(it: String): HBOClient.LoginData? =
        LoginResponseParser(it) ?: throw IllegalStateException("Incomplete login data")
}
