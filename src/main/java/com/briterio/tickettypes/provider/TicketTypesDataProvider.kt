/*
 * Exposes the stored TicketTypeItem content of the "ticket_types" store.
 */
package com.briterio.tickettypes.provider

import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.tickettypes.entity.TicketTypeItem

class TicketTypesDataProvider : ContentDataProvider<TicketTypeItem>(TicketTypeItem::class.java, "ticket_types")
