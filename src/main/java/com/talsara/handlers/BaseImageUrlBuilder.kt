/*
 * Builds an image URL prefix from the manifest path and an input string; the result always ends in
 * "1.".
 */
package com.talsara.handlers

import io.reactivex.functions.Function

class BaseImageUrlBuilder(private val manifest: String): Function<String, String> {
    override fun apply(it: String): String {
        var url = ""
        val parts = manifest.split("/").toTypedArray()
        for (part in parts) {
            if (!part.contains("manifest") && !part.contains(".ism")) {
                url += "$part/"
            }
        }
        url += "images_1/"
        if (it.length > 6)
            // Drops the input's last six characters, so "abcdefghij" adds "abcd"; inputs of six or
            // fewer characters add nothing.
            url += it.subSequence(0, it.length - 6)
        url += "1."
        return url
    }
}
