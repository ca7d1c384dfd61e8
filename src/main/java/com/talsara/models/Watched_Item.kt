/*
 * Wraps an Item through mother_item and adds an optional series Item.
 */
package com.talsara.models

 data class Watched_Item(
    var wit: Item) : mother_item(wit) {
    var serieItem: Item? = null
}
