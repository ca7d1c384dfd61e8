/*
 * Wraps an Item through mother_item, then overwrites its description with "seeall".
 */
package com.talsara.models

data class seeall(var wit: Item) : mother_item(wit) {
    init {
        description = "seeall"
    }
}
