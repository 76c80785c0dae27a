package com.briterio.performers.model.database.entity

/** One of an artist's links: [value] is the address, user name or id that [type] says. */
data class SocialLinkElement(val value: String, val type: Type) {
    enum class Type {
        WEBSITE, FACEBOOK_PAGE, TWITTER_USER, LINKEDIN_USER, INSTAGRAM_USER, TIKTOK_USER,
        YOUTUBE_CHANNEL, YOUTUBE_USER, VIMEO_CHANNEL, TWITCH_PROFILE, SOUNDCLOUD_USER, SPOTIFY_ARTIST,
        DEEZER_ARTIST, APPLEMUSIC_ARTIST, TIDAL_ARTIST, ANGHAMI_PROFILE, RESIDENT_ADVISOR_PROFILE,
    }
}
