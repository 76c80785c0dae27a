package com.briterio.fullmap.model.database.entity

import co.novemberfive.android.orm.annotation.Entity
import com.briterio.base.model.provider.ContentEntity

/** A layer the full map can show. */
@Entity
class MapOption : ContentEntity()
