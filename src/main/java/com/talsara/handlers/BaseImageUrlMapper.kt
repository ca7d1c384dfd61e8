/*
 * Adapts BaseImageUrlParser into an RxJava mapping function over XML strings.
 */
package com.talsara.handlers

import io.reactivex.functions.Function

object BaseImageUrlMapper: Function<String, String> {
    override fun apply(it: String): String {
        return BaseImageUrlParser(it)
    }
}
