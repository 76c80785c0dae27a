package com.briterio.notification.provider

import android.content.Context
import co.novemberfive.android.orm.query.filter.EqualsFilter
import co.novemberfive.android.orm.type.ISO8601Date
import co.novemberfive.android.orm.util.Order
import co.novemberfive.android.orm.util.OrderBy
import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.notification.entity.PushNotification
import com.briterio.notification.repository.PushNotificationRepository

class PushNotificationDataProvider :
    ContentDataProvider<PushNotification>(PushNotification::class.java, "push_notifications") {

    private val notifications get() = repository as PushNotificationRepository

    /** A sync keeps the read flag of each notification that was read. */
    override fun keep(items: List<PushNotification>): List<PushNotification> {
        val read = notifications.getReadNotificationIds().toSet()
        return items.onEach { if (it._id in read) it.isUnread = false }
    }

    /** The inbox: notifications shown in it and not expired, newest first. */
    fun findAll(): List<PushNotification> = notifications.select()
        .where(EqualsFilter("showInbox", "1"))
        .orderBy(OrderBy.create(PushNotification.COLUMN_SENT_TIME, Order.DESC))
        .all()
        .filter { (ISO8601Date.ISO8601.toCalendar(it.expiresAt)?.timeInMillis ?: Long.MAX_VALUE) > System.currentTimeMillis() }

    fun findById(id: String?): PushNotification? = notifications.select(id)

    fun markAsRead(notification: PushNotification) {
        notification.isUnread = false
        notifications.addOrUpdate(notification)
    }

    fun setLastOpened(time: Long) {
        context.getSharedPreferences("notificationcenter", Context.MODE_PRIVATE).edit().putLong("lastOpened", time).apply()
    }
}
