/*
 * Serializable media item model carrying metadata, thumbnails, content entries and people lists,
 * and convertible to and from JSON with Gson. The init block makes sure the thumbnail list is
 * non-null after construction, which getThumbnail relies on. The add methods create their lists on
 * first use before appending.
 */
package com.talsara.models

import com.google.gson.Gson
import java.io.Serializable
import java.util.Date

/**
 * Numeric fields default to -1 when not supplied, except totalResults, which defaults to 0.
 */
open class Item(

        var title: String? = null,
        var description: String? = null,
        var shortcutToGuid: String? = null,
        var guid: String? = null,
        var keywords: List<String>? = null,
        var category: String? = null,
        var tagline: Tagline? = null,
        var analyticsLabel: String? = null,
        var itemType: String? = null,
        var thumbnails: ArrayList<Thumbnail>? = null,
        var link: String? = null,
        var parentFolderUri: String? = null,
        var parentGuid: String? = null,
        var language: String? = null,
        var ttl: Int = -1,
        var pubDate: Date? = null,
        var season: Int = -1,
        var ratingLevel: Int = -1,
        var episodeInSeason: Int = -1,
        var bookmark: Int = -1,
        var episode: String? = null,
        var series: String? = null,
        var content: Content? = null,
        var contents: List<Content>? = null,
        var actor: ArrayList<String>? = null,
        var realisator: ArrayList<String>? = null,
        var year: Int = -1,
        var subtitleTracks: ArrayList<SubtitleTrack>? = null,
        var houseId: String? = null,
        var totalResults: Int = 0

) : Serializable {


    /**
     * Reads the duration from content and yields 0 when content is null.
     */
    val duration: Int
        get() = content?.duration ?: 0


    /**
     * Profile types are tried in their listed order, so the first type with any matching thumbnail
     * wins. If types A then B are listed and only B and A thumbnails exist, the A thumbnail is
     * returned. Returns null when nothing matches.
     */
    fun getThumbnail(profile: ThumbnailProfiles): Thumbnail? {
        for (type in profile.type)
            for (t in thumbnails!!) {
                if (type == t.profile) return t
            }
        return null
    }

    /**
     * Creates the realisator list on first use, then appends; duplicates are kept.
     */
    fun addRealisator(real: String) {
        if (realisator == null)
            realisator = ArrayList()

        realisator!!.add(real)
    }


    fun addActor(real: String) {
        if (actor == null)
            actor = ArrayList()

        actor!!.add(real)
    }

    fun addSubtitleTrack(sub: SubtitleTrack) {

        if (subtitleTracks == null) subtitleTracks = ArrayList()
        subtitleTracks!!.add(sub)


    }

    init {
        if (this.thumbnails == null) {
            this.thumbnails = ArrayList()
        }
    }

    fun convertToJson(): String {
        val gson = Gson()

        return gson.toJson(this)
    }

    companion object {

        /**
         * Any Exception thrown while parsing is swallowed, so malformed JSON yields null instead
         * of throwing.
         */
        fun getObjectFromJSON(json: String): Item? {
            val gson = Gson()
            var item: Item? = null

            try {
                item = gson.fromJson(json, Item::class.java)
            } catch (e: Exception) {
            }
            return item
        }
    }



}
