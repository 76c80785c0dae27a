/*
 * A stored playlist entry with only the shared content fields.
 */
package com.briterio.playlist.model.database.entity

import co.novemberfive.android.orm.annotation.Entity
import com.briterio.base.model.provider.ContentEntity

@Entity
class PlaylistTrack : ContentEntity()
