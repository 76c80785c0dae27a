/*
 * Adds queries on stored push notifications that use the read flag. One query collects the ids of
 * read notifications, and another finds when the newest unread one was sent, as epoch
 * milliseconds.
 */
package com.briterio.notification.repository

import co.novemberfive.android.orm.base.BaseDatabaseManager
import co.novemberfive.android.orm.base.BaseRepository
import co.novemberfive.android.orm.query.filter.EqualsFilter
import co.novemberfive.android.orm.type.ISO8601Date
import co.novemberfive.android.orm.util.Order
import co.novemberfive.android.orm.util.OrderBy
import com.briterio.notification.entity.PushNotification

class PushNotificationRepository(
    databaseManager: BaseDatabaseManager
) : BaseRepository<PushNotification>(
    databaseManager
) {

    /**
     * The read flag is matched as the stored value "0", so this returns every row marked read.
     */
    fun getReadNotificationIds(): List<String> {
        return select()
            .where(EqualsFilter(PushNotification.COLUMN_IS_UNREAD, "0"))
            .all()
            .map { it.id }
    }

    /**
     * Sorts unread rows by the sentTime column, newest first, and takes only the first row.
     */
    fun getLatestUnreadNotificationTimestamp(): Long? {
        val notification = select()
            .where(EqualsFilter(PushNotification.COLUMN_IS_UNREAD, "1"))
            .orderBy(OrderBy.create(PushNotification.COLUMN_SENT_TIME, Order.DESC))
            .first()

        // Null when no unread row exists or its sentTime cannot be parsed.
        return notification?.sentTime?.let {
            ISO8601Date.ISO8601.toCalendar(it)?.time?.time
        }
    }
}
