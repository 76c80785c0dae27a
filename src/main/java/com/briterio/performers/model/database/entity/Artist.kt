package com.briterio.performers.model.database.entity

import co.novemberfive.android.orm.annotation.Column
import co.novemberfive.android.orm.annotation.Entity
import co.novemberfive.android.orm.type.ImageSet
import com.briterio.base.model.provider.ContentEntity

@Entity
class Artist : ContentEntity() {

    /** Offered in the favorites intake. */
    @Column
    var show_in_intake: Boolean = false

    @Column
    var lineup_image: ImageSet? = null

    /** Stored as one JSON text column by SocialLinks.Serializer. */
    @Column
    var social_links: SocialLinks? = null

    /** The artist's line on the lineup poster, 1 = top. */
    @Column
    var priority: Int? = null

    /** The API does not say who headlines: the artists on the poster's top line are the guess. */
    fun guessIfHeadliner(): Boolean = priority == 1
}
