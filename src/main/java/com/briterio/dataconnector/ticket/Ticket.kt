package com.briterio.dataconnector.ticket

import co.novemberfive.android.orm.annotation.Column
import co.novemberfive.android.orm.annotation.Entity
import co.novemberfive.android.orm.annotation.PrimaryKey
import co.novemberfive.android.orm.base.BaseEntity
import java.util.UUID

/** A scanned ticket as stored on the device; the id is local, [orderNumber] is the API's id. */
@Entity(repositoryClass = TicketRepository::class)
class Ticket : BaseEntity {

    @PrimaryKey
    @Column
    var _id: String = UUID.randomUUID().toString()

    override fun getId(): String = _id

    @Column
    var code: String? = null

    @Column
    var type: TicketType? = null

    /** The ticket type's identifier in the festival's ticket types. */
    @Column
    var identifier: String? = null

    @Column
    var orderNumber: String? = null

    @Column
    var email: String? = null

    @Column
    var hideBarcode: Boolean = false

    @Column
    var showCustomDescription: Boolean = false

    /** Re-fetched by TicketDataProvider.requestUpdate. */
    @Column
    var shouldRefresh: Boolean = false

    @Column
    var customDataList: TicketMetaDataList? = null

    @Column
    var customDataDetail: TicketMetaDataList? = null

    /** The validation values to send again on a refresh. */
    @Column
    var validationFields: List<String>? = null
}
