// Stand-in for the ORM library: sort order of queries.
package co.novemberfive.android.orm.util

enum class Order { ASC, DESC }

class OrderBy private constructor(val column: String, val order: Order) {
    internal val sql: String
        get() = "\"$column\" ${order.name}"

    companion object {
        @JvmStatic
        fun create(column: String, order: Order) = OrderBy(column, order)
    }
}
