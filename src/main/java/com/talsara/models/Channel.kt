/*
 * Groups an optional header item with an item list and a recommendation list.
 */
package com.talsara.models

data class Channel(
    var header: Item? = null,
    var items: ArrayList<Item>? = null,
    var recos: ArrayList<Item>? = null)
{
    /**
     * Null lists, even ones passed in explicitly, become empty lists, so readers need not
     * null-check them.
     */
    init {
        items = items ?: ArrayList()
        recos = recos ?: ArrayList()
    }
}
