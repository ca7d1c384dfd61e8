/*
 * Enum giving each constant a list of profile strings; topShelf and cardHeroBackground carry two,
 * the rest one.
 */
package com.talsara.models

enum class ThumbnailProfiles(val type: List<String>) {
    topShelf(listOf("HBO-TV-CAROUSEL-1085-407", "HBO-TV-CAROUSEL-580-218")),
    carouselChannel(listOf("HBO-CAROUSEL-WIDE-1X")),
    standardShelf(listOf("HBO-THUMB-1X")),
    characterShelf(listOf("HBO-CHARACTER-1X")),
    /**
     * chainPlay and movieBackground hold the same string, so a reverse lookup matches both.
     */
    chainPlay(listOf("HBO-POSTER-720")),
    shelfBackground(listOf("HBO-PROMO-BG-MAIN-1X")),
    shelfBackgroundKids(listOf("HBO-PROMO-BG-FAMILY-1X")),
    sponsoredShelfLogo(listOf("HBO-PROMO-LOGO-1X")),
    cardHeroBackground(listOf("HBO-BSA-HERO-1920", "HBO-HERO-1X")),
    movieBackground(listOf("HBO-POSTER-720"));
}
