/*
 * Holds a performer's social and streaming links as nullable strings that are read from JSON and
 * written to JSON by Gson. The same JSON form is stored in a database text column through the
 * nested Serializer. asList turns the links that are set into typed SocialLinkElement entries, in
 * a fixed order, for code that works with one link at a time.
 */
package com.briterio.performers.model.database.entity

import co.novemberfive.android.orm.serializer.core.SerializableTextFieldType
import com.briterio.base.model.api.Api
import com.google.gson.annotations.SerializedName

data class SocialLinks (
        @JvmField
        @SerializedName("website")
        var website: String? = null,
        @JvmField
        @SerializedName("facebook_page_id")
        var facebookPageId: String? = null,
        @JvmField
        @SerializedName("twitter_user")
        var twitterUser: String? = null,
        @JvmField
        @SerializedName("linkedin_user")
        var linkedinUser: String? = null,
        @JvmField
        @SerializedName("instagram_user")
        var instagramUser: String? = null,
        @JvmField
        @SerializedName("tiktok_user")
        var tiktokUser: String? = null,
        @JvmField
        @SerializedName("youtube_channel_id")
        var youtubeChannelId: String? = null,
        @JvmField
        @SerializedName("youtube_user")
        var youtubeUserId: String? = null,
        @JvmField
        @SerializedName("vimeo_channel_id")
        var vimeoChannelId: String? = null,
        @JvmField
        @SerializedName("deezer_artist_id")
        var deezerArtistId: String? = null,
        @JvmField
        @SerializedName("spotify_artist_id")
        var spotifyArtistId: String? = null,
        @JvmField
        @SerializedName("soundcloud_user")
        var soundcloudUser: String? = null,
        @JvmField
        @SerializedName("applemusic_artist_id")
        var applemusicArtistId: String? = null,
        @JvmField
        @SerializedName("tidal_artist_id")
        var tidalArtistId: String? = null,
        @JvmField
        @SerializedName("reddit_page_id")
        var redditPageId: String? = null,
        @JvmField
        @SerializedName("snapchat_user")
        var snapchatUser: String? = null,
        @JvmField
        @SerializedName("twitch_user")
        var twitchUser: String? = null,
        @JvmField
        @SerializedName("anghami_artist_id")
        var anghamiArtistId: String? = null,
        @JvmField
        @SerializedName("resident_advisor_user")
        var residentAdvisorUser: String? = null,
) {

    // Builds a new list on each call and adds one element for each checked field that is non-null.
    // Only null is skipped, so an empty string still produces an element. The order comes from the
    // statements below, not from the constructor. For example, website = "a" and twitterUser = "b"
    // give two elements: WEBSITE "a" first, then TWITTER_USER "b".
    fun asList(): List<SocialLinkElement> {
        // Kept mutable while filling, then returned as a read-only List, so callers cannot add to
        // it through that type.
        val links = mutableListOf<SocialLinkElement>()

        website?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.WEBSITE)) }
        facebookPageId?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.FACEBOOK_PAGE)) }
        twitterUser?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.TWITTER_USER)) }
        linkedinUser?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.LINKEDIN_USER)) }
        instagramUser?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.INSTAGRAM_USER)) }
        snapchatUser?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.INSTAGRAM_USER)) }
        tiktokUser?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.TIKTOK_USER)) }
        youtubeChannelId?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.YOUTUBE_CHANNEL)) }
        youtubeUserId?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.YOUTUBE_USER)) }
        vimeoChannelId?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.VIMEO_CHANNEL)) }
        twitchUser?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.TWITCH_PROFILE)) }
        soundcloudUser?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.SOUNDCLOUD_USER)) }
        spotifyArtistId?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.SPOTIFY_ARTIST)) }
        deezerArtistId?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.DEEZER_ARTIST)) }
        applemusicArtistId?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.APPLEMUSIC_ARTIST)) }
        tidalArtistId?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.TIDAL_ARTIST)) }
        anghamiArtistId?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.ANGHAMI_PROFILE)) }
        residentAdvisorUser?.let { links.add(SocialLinkElement(it, SocialLinkElement.Type.RESIDENT_ADVISOR_PROFILE)) }

        return links
    }

    // Lets the ORM store a whole SocialLinks as a single text value by round-tripping it through
    // the shared Gson instance from Api.
    class Serializer: SerializableTextFieldType<SocialLinks>(){
        override fun canSerialize(aClass: Class<*>): Boolean {
            // Matches only the exact SocialLinks class, which is final as a data class, so no
            // other type is claimed.
            return (SocialLinks::class.java == aClass)
        }

        override fun deserialize(valueString: String): SocialLinks {
            // Field names come from the @SerializedName keys above, so stored text must use those
            // keys, such as "facebook_page_id".
            return Api.getGson().fromJson(valueString, SocialLinks::class.java)
        }

        override fun serialize(value: Any?): String {
            // The safe cast turns null or any value that is not a SocialLinks into null, which
            // Gson writes as the text "null".
            return Api.getGson().toJson(value as? SocialLinks)
        }

    }
}
