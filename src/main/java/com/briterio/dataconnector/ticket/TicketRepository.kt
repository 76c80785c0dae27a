/*
 * The repository that Ticket's @Entity annotation names; all its database access comes from
 * BaseRepository.
 */
package com.briterio.dataconnector.ticket

import co.novemberfive.android.orm.base.BaseDatabaseManager
import co.novemberfive.android.orm.base.BaseRepository

class TicketRepository(databaseManager: BaseDatabaseManager) : BaseRepository<Ticket>(databaseManager)
