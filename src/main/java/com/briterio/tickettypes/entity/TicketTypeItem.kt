/*
 * A stored ticket type with only the shared content fields.
 */
package com.briterio.tickettypes.entity

import co.novemberfive.android.orm.annotation.Entity
import com.briterio.base.model.provider.ContentEntity

@Entity
class TicketTypeItem : ContentEntity()
