/*
 * Builds an Item subclass whose Item constructor receives the given Item's values, from title
 * through totalResults, in order, and keeps that source Item in the property it.
 */
package com.talsara.models

open class mother_item(it: Item) : Item (it.title, it.description, it.shortcutToGuid, it.guid, it.keywords, it.category, it.tagline, it.analyticsLabel, it.itemType, it.thumbnails, it.link, it.parentFolderUri, it.parentGuid, it.language, it.ttl, it.pubDate, it.season, it.ratingLevel, it.episodeInSeason,it.bookmark, it.episode, it.series, it.content, it.contents, it.actor, it.realisator, it.year, it.subtitleTracks, it.houseId, it.totalResults)
{
    var it: Item = it
}
