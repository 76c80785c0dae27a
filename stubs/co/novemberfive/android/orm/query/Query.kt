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

    fun all(): List<T> = repository.query(filters, orders.joinToString { it.sql }.ifEmpty { null }, null)

    fun first(): T? = repository.query(filters, orders.joinToString { it.sql }.ifEmpty { null }, "1").firstOrNull()
}

/** A delete; without where() it deletes every row. */
class Delete internal constructor(private val repository: BaseRepository<*>) {
    private val filters = mutableListOf<EqualsFilter>()

    fun where(filter: EqualsFilter) = apply { filters += filter }

    /** Returns the number of deleted rows. */
    fun run(): Int = repository.deleteWhere(filters)
}
