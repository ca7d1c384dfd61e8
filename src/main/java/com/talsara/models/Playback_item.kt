/*
 * Bundles a manifest URL, the current and next Item, and two Ints that default to -1.
 */
package com.talsara.models

import java.io.Serializable

data class Playback_item(var url_manifest: String = "",
                         var chainplayTimer: Int = -1,
                         var cuePoint: Int = -1,
                         var currentItem: Item? = null,
                         var nextItem: Item? = null
) : Serializable
