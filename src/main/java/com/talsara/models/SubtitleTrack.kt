/*
 * Describes one subtitle track by type, language, href and profile; Serializable, no defaults.
 */
package com.talsara.models

import java.io.Serializable

data class SubtitleTrack(var type: String,
                         var lang: String,
                         var href: String,
                         var profile: String
) : Serializable
