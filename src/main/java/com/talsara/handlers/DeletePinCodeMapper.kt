/*
 * Adapts DeletePinCodeParser to RxJava's Function, mapping a response string to its success flag.
 */
package com.talsara.handlers

import io.reactivex.functions.Function

internal object DeletePinCodeMapper: Function<String, Boolean> {
    override fun apply(t: String): Boolean {
        return DeletePinCodeParser.invoke(t)
    }
}
