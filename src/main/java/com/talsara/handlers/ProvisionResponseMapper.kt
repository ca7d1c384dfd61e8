/*
 * Adapts ProvisionResponseParser to an RxJava Function that turns response XML into
 * HBOClient.CodeReturn.
 */
package com.talsara.handlers

import io.reactivex.functions.Function

internal object ProvisionResponseMapper : Function<String, HBOClient.CodeReturn> {
    override fun apply(it: String): HBOClient.CodeReturn = ProvisionResponseParser(it)
}
