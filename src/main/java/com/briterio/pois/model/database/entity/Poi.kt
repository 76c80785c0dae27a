package com.briterio.pois.model.database.entity

import co.novemberfive.android.orm.annotation.Entity
import com.briterio.base.model.provider.ContentEntity

/** A point of interest on the festival grounds. */
@Entity
class Poi : ContentEntity()
