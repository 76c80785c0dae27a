/*
 * Maps five TicketType values to their ticket API names, in both directions.
 */
package com.briterio.ticketscanner.model

import com.briterio.dataconnector.ticket.TicketType

/** The ticket API's names of the barcode types. */
object TicketTypeConverter {
    internal val apiTypes = mapOf(
        TicketType.QR_CODE to "qr",
        TicketType.CODE_128 to "code128",
        TicketType.PDF_417 to "pdf417",
        TicketType.AZTEC to "aztec",
        TicketType.EAN_13 to "ean13",
    )

    /**
     * Linear search over five entries; an unknown name gives null.
     */
    fun fromApiType(apiType: String): TicketType? = apiTypes.entries.firstOrNull { it.value == apiType }?.key
}

/**
 * getValue throws NoSuchElementException for a type missing from the map.
 */
fun TicketType.asApiType(): String = TicketTypeConverter.apiTypes.getValue(this)
