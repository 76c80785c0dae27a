/*
 * Declares the data shape a ticket validation call returns, which the ticket data provider copies
 * field by field into a stored ticket; the snake_case names match the JSON keys.
 */
package com.briterio.ticketscanner.api.model

import com.briterio.dataconnector.ticket.TicketMetaData

class TicketApiResponse(
        val id: String?,
        val code: String?,
        val code_type: String,
        val ticket_type_identifier: String?,
        val email: String?,
        val state: String?,
        val hide_code: Boolean = false,
        val should_refresh: Boolean = false,
        val show_custom_description: Boolean = false,
        val validation_fields: List<String>?,
        val meta_list: List<TicketMetaData>,
        val meta_detail: List<TicketMetaData>
)
