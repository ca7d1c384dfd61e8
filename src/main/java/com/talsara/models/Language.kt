/*
 * Holds a language's name, value and display text, all non-null.
 */
package com.talsara.models

data class Language(
        var name: String,
        var value: String,
        var display: String
)
