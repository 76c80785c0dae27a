// Stand-in for the ORM library: sort order of queries.
package co.novemberfive.android.orm.util

enum class Order { ASC, DESC }

class OrderBy private constructor(internal val sql: String) {
    companion object {
        @JvmStatic
        fun create(column: String, order: Order) = OrderBy("\"$column\" ${order.name}")
    }
}
