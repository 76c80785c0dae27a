/*
 * Holds one push notification as a database row that is also filled from JSON by its serialized
 * names, and turns its sent time into a label for display. The string in sentTime is parsed as ISO
 * 8601 in formatDateRelative, which picks a relative label for recent times and a localized date
 * for older ones, using minutesAgo and hoursAgo for the counts.
 */
package com.briterio.notification.entity

import android.content.Context
import android.text.format.DateUtils
import co.novemberfive.android.orm.annotation.Column
import co.novemberfive.android.orm.annotation.Entity
import co.novemberfive.android.orm.annotation.PrimaryKey
import co.novemberfive.android.orm.base.BaseEntity
import co.novemberfive.android.orm.type.ISO8601Date
import co.novemberfive.android.orm.type.ImageSet
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.notification.repository.PushNotificationRepository
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

@Entity(repositoryClass = PushNotificationRepository::class)
class PushNotification : BaseEntity {

    companion object {
        /**
         * Column names that the repository uses to order and filter rows.
         */
        const val COLUMN_SENT_TIME = "sentTime"
        const val COLUMN_IS_UNREAD = "isUnread"
    }

    @PrimaryKey
    @Column
    @SerializedName("id")
    var _id: String? = null

    /**
     * Requires _id to be set: a null _id throws here.
     */
    override fun getId(): String = _id!!

    @Column
    @SerializedName("show_inbox")
    var showInbox: Boolean = true

    @Column
    @SerializedName("show_inbox_until")
    var expiresAt: String? = null

    @Column
    @SerializedName("title")
    var title: String? = null

    @Column
    @SerializedName("body")
    var body: String? = null

    @Column
    @SerializedName("image")
    var image: ImageSet? = null

    @Column
    @SerializedName("link")
    var link: ItemLink? = null

    @Column
    @SerializedName("sent_time")
    var sentTime: String = ""

    @Column
    @SerializedName("modified_at")
    var modifiedAt: String = ""

    @Column
    var isUnread: Boolean = true

    fun formatDateRelative(context: Context): String? {

        // An unparsable sentTime gives no calendar, so the method returns null instead of a label.
        val dateCalendar = ISO8601Date.ISO8601.toCalendar(sentTime)
        val date = dateCalendar?.time ?: return null
        val time = date.time

        // Branches are tried top to bottom, each against a fresh clock reading. A time in the
        // future also counts as just now. Times older than 360 days show day, month and year, and
        // anything between one and 360 days shows only day and month, both in the app's current
        // locale.
        return when {

            time > System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS -> context.getString(R.string.general_units_time_justnow)
            // Example: sent 59.7 minutes ago gives minutesAgo 59.7, which rounds to 60 followed by
            // the minute unit string.
            time > System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS -> "${minutesAgo(time).roundToInt()} ${context.getString(R.string.general_units_time_min)}"
            // Example: sent 5 hours 40 minutes ago gives hoursAgo about 5.67, shown as 6 with the
            // hours unit string.
            time > System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS -> "${hoursAgo(time).roundToInt()} ${context.getString(R.string.general_units_time_hours)}"

            (System.currentTimeMillis() - time) > DateUtils.DAY_IN_MILLIS * 360 -> SimpleDateFormat("dd MMMM yyyy", Locale(CoreApp.from(context).currentLocale)).format(date)
            else -> SimpleDateFormat("dd MMMM", Locale(CoreApp.from(context).currentLocale)).format(date)
        }
    }

    /**
     * Elapsed minutes as a fraction, so the caller can round instead of truncating.
     */
    private fun minutesAgo(time: Long): Float {
        val diff = System.currentTimeMillis() - time
        return diff / DateUtils.MINUTE_IN_MILLIS.toFloat()
    }

    private fun hoursAgo(time: Long): Float {
        val diff = System.currentTimeMillis() - time
        return diff / DateUtils.HOUR_IN_MILLIS.toFloat()
    }
}
