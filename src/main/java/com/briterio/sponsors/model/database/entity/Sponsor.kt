/*
 * A stored sponsor with only the shared content fields.
 */
package com.briterio.sponsors.model.database.entity

import co.novemberfive.android.orm.annotation.Entity
import com.briterio.base.model.provider.ContentEntity

@Entity
class Sponsor : ContentEntity()
