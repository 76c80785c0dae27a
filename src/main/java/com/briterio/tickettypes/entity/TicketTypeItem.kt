package com.briterio.tickettypes.entity

import co.novemberfive.android.orm.annotation.Entity
import com.briterio.base.model.provider.ContentEntity

/** A kind of ticket the edition sells. */
@Entity
class TicketTypeItem : ContentEntity()
