/*
 * Syncs a served list of push notifications into storage. It checks that `findAll` lists them
 * newest first, that a read flag survives a re-sync, and that the repository's latest unread
 * timestamp follows the read flags.
 */
package com.briterio.notification.provider

import co.novemberfive.android.orm.type.ISO8601Date
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.notification.entity.PushNotification
import com.briterio.notification.repository.PushNotificationRepository
import com.briterio.test.AppTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PushNotificationDataProviderTest : AppTestCase() {

    @Test
    fun syncKeepsReadFlagsAndListsNewestFirst() {
        serve("/api/festival/festival2023/push_notifications", """[
            {"id":"n1","title":"Doors","sent_time":"2023-06-01T10:00:00Z"},
            {"id":"n2","title":"Headliner","sent_time":"2023-06-03T10:00:00Z"},
            {"id":"n3","title":"Weather","sent_time":"2023-06-02T10:00:00Z"},
            {"id":"old","title":"Expired","sent_time":"2023-05-01T10:00:00Z","show_inbox_until":"2023-05-02T00:00:00Z"}]""")
        val provider = DataProviders.from(app).get(PushNotificationDataProvider::class.java)
        val repository = DatabaseStorage.content(app).getRepository(PushNotification::class.java) as PushNotificationRepository
        assertTrue(provider.sync())
        // The sort is by `sent_time` descending, 06-03 then 06-02 then 06-01. "old" is missing
        // because its `show_inbox_until` date has passed.
        assertEquals(listOf("n2", "n3", "n1"), provider.findAll().map { it.id })

        provider.markAsRead(provider.findById("n2")!!)
        assertTrue(provider.sync())
        assertFalse(provider.findById("n2")!!.isUnread)
        assertTrue(provider.findById("n3")!!.isUnread)
        // With n2 read, the newest unread one is n3 from 06-02, since n1 is older.
        assertEquals(ISO8601Date.ISO8601.toCalendar("2023-06-02T10:00:00Z").timeInMillis, repository.getLatestUnreadNotificationTimestamp())

        provider.findAll().forEach(provider::markAsRead)
        // "old" is not in `findAll`'s result, so it is marked read on its own. The null that
        // follows means no stored notification is unread any more.
        provider.markAsRead(provider.findById("old")!!)
        assertNull(repository.getLatestUnreadNotificationTimestamp())
    }
}
