package com.briterio.ticketscanner.api.model

import java.io.Serializable

/**
 * Body of a refused validation. With error_type "validation_required", [input] lists the values
 * the user must enter (one per field, [Input.text] describing it).
 */
class TicketApiErrorResponse(
    val error_type: String? = null,
    val error_message: String? = null,
    val input: List<Input> = emptyList(),
) {
    class Input(val text: String? = null) : Serializable
}
