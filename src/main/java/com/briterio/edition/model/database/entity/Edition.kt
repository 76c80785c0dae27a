package com.briterio.edition.model.database.entity

import android.content.Context
import co.novemberfive.android.orm.type.ISO8601Date
import co.novemberfive.android.orm.type.ImageSet

/**
 * A festival edition as the API sends it; a parent edition may have child editions (e.g. two
 * weekends) of which the user picks one.
 */
data class Edition(
    @JvmField val route_identifier: String? = null,
    val edition_alias: String? = null,
    val app_icon: ImageSet? = null,
    val priority: Int? = null,
    val is_default_child: Boolean? = null,
    val dates: List<EditionDate>? = null,
    val children: List<Edition>? = null,
    /** Ids of the app modules this edition turns off (e.g. "com.briterio.fullmap"). */
    val disabled_modules: List<String>? = null,
) {
    /**
     * The children that are not over: those with no dates, or with a date that ends (or, without an
     * end, starts) after now. A date that does not parse counts as not over.
     */
    fun getActiveChildren(context: Context): List<Edition> {
        val now = System.currentTimeMillis()
        return children.orEmpty().filter { child ->
            child.dates.isNullOrEmpty() || child.dates.any { (ISO8601Date.ISO8601.toCalendar(it.end ?: it.start)?.timeInMillis ?: Long.MAX_VALUE) > now }
        }
    }
}

/** One day (or part of one) of an edition, ISO 8601 times, e.g. "2023-06-02T12:00:00+02:00". */
data class EditionDate(
    val start: String? = null,
    val end: String? = null,
)
