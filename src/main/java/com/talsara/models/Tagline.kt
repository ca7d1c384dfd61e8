/*
 * Optional position and up to three text lines, with an Int colour defaulting to Color.WHITE.
 */
package com.talsara.models

import android.graphics.Color
import java.io.Serializable

data class Tagline(var position: String? = null,
                   var color: Int = Color.WHITE,
                   var line1: String? = null,
                   var line2: String? = null,
                   var line3: String? = null
) : Serializable
