package com.briterio.dataconnector.ticket

/** One labelled line of ticket information, as the ticket API sends it. */
class TicketMetaData(
    val label: String? = null,
    val value: String? = null,
)

/** A storable list of [TicketMetaData] (the ORM keeps it as JSON). */
class TicketMetaDataList(items: List<TicketMetaData> = emptyList()) : ArrayList<TicketMetaData>(items)
