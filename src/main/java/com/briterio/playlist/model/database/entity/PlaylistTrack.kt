package com.briterio.playlist.model.database.entity

import co.novemberfive.android.orm.annotation.Entity
import com.briterio.base.model.provider.ContentEntity

/** A track of the edition's playlist. */
@Entity
class PlaylistTrack : ContentEntity()
