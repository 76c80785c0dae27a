package com.briterio.performers.model.database.entity

import co.novemberfive.android.orm.annotation.Column
import co.novemberfive.android.orm.annotation.Entity
import com.briterio.base.model.provider.ContentEntity
import java.lang.ref.WeakReference

/** A stage with the performances on it (stored as JSON in one column). */
@Entity
class Stage : ContentEntity() {
    @Column
    var performances: List<Performance>? = null
}

class Performance {
    var id: String? = null
    var name: String? = null
    var artist_id: String? = null

    /** Set by the provider that lists the performance, which holds the artist meanwhile. */
    @Transient
    var artist: WeakReference<Artist>? = null
}
