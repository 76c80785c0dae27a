/*
 * Syncs one artist and checks three things about its social links. They read back equal to a
 * `SocialLinks` built by hand, and the `Artist.social_links` column holds exactly the serializer's
 * string for that value. `asList` turns them into typed elements in a fixed order.
 */
package com.briterio.performers.model.provider

import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.model.database.entity.SocialLinkElement
import com.briterio.performers.model.database.entity.SocialLinkElement.Type
import com.briterio.performers.model.database.entity.SocialLinks
import com.briterio.test.AppTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ArtistSocialLinksTest : AppTestCase() {

    @Test
    fun syncedSocialLinksReadBackEqualAndListInCallOrder() {
        serve("/api/festival/festival2023/artists", """[{"id":"a1","name":"Muse","social_links":
            {"website":"https://muse.example","tiktok_user":"","snapchat_user":"musesnap","spotify_artist_id":"sp1"}}]""")
        val provider = DataProviders.from(app).get(ArtistDataProvider::class.java)
        assertTrue(provider.sync())

        // `tiktokUser` is built as an empty string, so equality shows the served empty value stays
        // "" after the sync.
        val expected = SocialLinks(website = "https://muse.example", tiktokUser = "", snapchatUser = "musesnap", spotifyArtistId = "sp1")
        assertEquals(expected, provider.all.single().social_links)
        // A raw query skips the entity mapping, so it checks the text actually stored in the
        // column.
        DatabaseStorage.content(app).readableDatabase.rawQuery("SELECT social_links FROM Artist", null).use {
            it.moveToFirst()
            assertEquals(SocialLinks.Serializer().serialize(expected), it.getString(0))
        }
        // Snapchat is listed (as Instagram) before TikTok; the empty TikTok name stays.
        assertEquals(listOf(
            SocialLinkElement("https://muse.example", Type.WEBSITE), SocialLinkElement("musesnap", Type.INSTAGRAM_USER),
            SocialLinkElement("", Type.TIKTOK_USER), SocialLinkElement("sp1", Type.SPOTIFY_ARTIST),
        ), expected.asList())
    }
}
