package com.briterio.cards.model.database.entity

import co.novemberfive.android.orm.annotation.Entity
import com.briterio.base.model.provider.ContentEntity

/** A card of the home feed. */
@Entity
class Card : ContentEntity()
