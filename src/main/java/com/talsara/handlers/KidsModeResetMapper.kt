/*
 * Adapts KidsModeResetParser to an RxJava Function from response XML to success.
 */
package com.talsara.handlers

import io.reactivex.functions.Function

internal object KidsModeResetMapper : Function<String, Boolean> {
    override fun apply(it: String): Boolean = KidsModeResetParser(it)
}
