/*
 * Serves stored push notifications to the notification centre. The inbox list, lookup by id and
 * marking as read all go through one repository. keep runs on newly synced items so that
 * notifications already read stay read. The last-opened time is kept in preferences, not in the
 * database.
 */
package com.briterio.notification.provider

import android.content.Context
import co.novemberfive.android.orm.base.BaseRepository
import co.novemberfive.android.orm.query.filter.EqualsFilter
import co.novemberfive.android.orm.type.ISO8601Date
import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.notification.entity.PushNotification
import com.briterio.notification.repository.PushNotificationRepository

class PushNotificationDataProvider :
    ContentDataProvider<PushNotification>(PushNotification::class.java, "push_notifications") {

    /**
     * Casts the inherited repository again on each access; a repository of another type would
     * throw ClassCastException here.
     */
    private val notifications get() = repository as PushNotificationRepository

    /** A sync keeps the read flag of each notification that was read. */
    override fun keep(items: List<PushNotification>, stored: BaseRepository<PushNotification>): List<PushNotification> {
        // A set makes the check for each item a single hash lookup.
        val read = (stored as PushNotificationRepository).getReadNotificationIds().toSet()
        // onEach changes the given items and returns the same list; items not in the read set keep
        // the isUnread value they arrived with.
        return items.onEach { if (it._id in read) it.isUnread = false }
    }

    /** The inbox: notifications shown in it and not expired, newest first (by time: sent times may have other offsets). */
    fun findAll(): List<PushNotification> = notifications.select()
        .where(EqualsFilter("showInbox", "1"))
        .all()
        .filter { (time(it.expiresAt) ?: Long.MAX_VALUE) > System.currentTimeMillis() }
        .sortedByDescending { time(it.sentTime) ?: 0L }

    /**
     * Null when no calendar comes back. findAll then treats a missing expiry as never expiring,
     * and a missing sent time as 0, which sorts last.
     */
    private fun time(iso: String?) = ISO8601Date.ISO8601.toCalendar(iso)?.timeInMillis

    fun findById(id: String?): PushNotification? = notifications.select(id)

    fun markAsRead(notification: PushNotification) {
        notification.isUnread = false
        notifications.addOrUpdate(notification)
    }

    fun setLastOpened(time: Long) {
        // apply saves in the background, so a read straight after this call may still see the old
        // value on disk.
        context.getSharedPreferences("notificationcenter", Context.MODE_PRIVATE).edit().putLong("lastOpened", time).apply()
    }
}
