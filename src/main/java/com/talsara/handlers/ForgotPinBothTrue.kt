/*
 * Combines two Boolean results, giving true only when both are true.
 */
package com.talsara.handlers

import io.reactivex.functions.BiFunction

object ForgotPinBothTrue: BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(t1: Boolean, t2: Boolean): Boolean {
        return (t1 && t2)
    }
}
