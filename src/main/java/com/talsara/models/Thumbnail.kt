/*
 * Image record of URL, profile name, width and height; Serializable, no defaults.
 */
package com.talsara.models

import java.io.Serializable

data class Thumbnail(var url: String,
                     var profile: String,
                     var width: Int,
                     var height: Int
) : Serializable
