/*
 * Name–value string pair; both default to empty, so no-argument construction works.
 */
package com.talsara.models

data class Setting(var name: String = "",
                   var value: String = ""
)
