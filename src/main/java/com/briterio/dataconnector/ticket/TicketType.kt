package com.briterio.dataconnector.ticket

/** The barcode symbology a ticket's code is shown in. */
enum class TicketType {
    QR_CODE,
    CODE_128,
    PDF_417,
    AZTEC,
    EAN_13,
}
