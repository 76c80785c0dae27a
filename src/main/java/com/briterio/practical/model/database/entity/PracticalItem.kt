package com.briterio.practical.model.database.entity

import co.novemberfive.android.orm.annotation.Entity
import com.briterio.base.model.provider.ContentEntity

/** An item of the practical info. */
@Entity
class PracticalItem : ContentEntity()
