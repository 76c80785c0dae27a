// Stand-in for the ORM library: select and delete statements.
package co.novemberfive.android.orm.query

import co.novemberfive.android.orm.base.BaseEntity
import co.novemberfive.android.orm.base.BaseRepository
import co.novemberfive.android.orm.query.filter.EqualsFilter
import co.novemberfive.android.orm.util.OrderBy

/** A select; several where() filters all have to match. */
class Query<T : BaseEntity> internal constructor(private val repository: BaseRepository<T>) {
    private val filters = mutableListOf<EqualsFilter>()
    private val orders = mutableListOf<OrderBy>()

    fun where(filter: EqualsFilter) = apply { filters += filter }

    fun orderBy(orderBy: OrderBy) = apply { orders += orderBy }

    fun all(): List<T> = rows(null)

    fun first(): T? = rows("1").firstOrNull()

    private fun rows(limit: String?) = repository.query(filters, orders.joinToString { it.sql }.ifEmpty { null }, limit)
}

/** A delete; without where() it deletes every row. */
class Delete internal constructor(private val repository: BaseRepository<*>) {
    private val filters = mutableListOf<EqualsFilter>()

    fun where(filter: EqualsFilter) = apply { filters += filter }

    fun run() = repository.deleteWhere(filters)
}
