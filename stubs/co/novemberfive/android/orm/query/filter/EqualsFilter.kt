// Stand-in for the ORM library: the equality filter.
package co.novemberfive.android.orm.query.filter

/** `column = value`, the value bound as a `?` parameter; a null value matches NULL. */
class EqualsFilter(val column: String, val value: String?) {
    internal val sql: String
        get() = if (value == null) "\"$column\" IS NULL" else "\"$column\" = ?"
}
