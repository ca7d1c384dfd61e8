/*
 * Maps a response string to whether KidsModeStatusParser finds Success.
 */
package com.talsara.handlers

import io.reactivex.functions.Function

object KidsModeFilter: Function<String, Boolean> {
    override fun apply(it: String): Boolean {
        return KidsModeStatusParser(it)
    }
}
