/*
 * Pairs the main list of channels with one channel of viewed items; neither property has a
 * default.
 */
package com.talsara.models

data class HomeData(
    var main_data: List<Channel>,
    var viewed: Channel
)
