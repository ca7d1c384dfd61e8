/*
 * Serializable description of a media item by URL, type, medium and profile, with duration
 * defaulting to -1.
 */
package com.talsara.models

import java.io.Serializable

data class Content(
    var url: String? = null,
    var type: String? = null,
    var duration: Int = -1,
    var medium: String? = null,
    var profile : String? = null
):Serializable
