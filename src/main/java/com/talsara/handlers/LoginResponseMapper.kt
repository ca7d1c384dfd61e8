package com.talsara.handlers

import io.reactivex.functions.Function

/**
 * RxJava adapter over LoginResponseParser. A null result means the login data was incomplete.
 */
internal object LoginResponseMapper : Function<String, HBOClient.LoginData?> {
    override fun apply(it: String): HBOClient.LoginData? = LoginResponseParser(it)
}
