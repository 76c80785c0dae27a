package com.briterio.edition.model.provider

import co.novemberfive.android.orm.type.ISO8601Date
import com.briterio.edition.model.database.entity.Edition
import com.briterio.edition.model.database.entity.EditionDate

/**
 * Orders an edition's dates in time: by start, then end, compared as instants (the API's offsets
 * may differ, so the text order is not the time order). Dates without a readable start go last.
 */
class SpecialDatesComparator : Comparator<EditionDate> {
    override fun compare(a: EditionDate, b: EditionDate): Int =
        compareValuesBy(a, b, { time(it.start) }, { time(it.end) })

    private fun time(iso: String?) = ISO8601Date.ISO8601.toCalendar(iso)?.timeInMillis ?: Long.MAX_VALUE
}

/** Orders the dates of [child] in the same time order as the parent's; the child does not change it. */
class ChildDatesComparator(val child: Edition) : Comparator<EditionDate> by SpecialDatesComparator()
