// Stand-in for the ORM library: the repository of one entity class.
package co.novemberfive.android.orm.base

import android.database.sqlite.SQLiteDatabase
import co.novemberfive.android.orm.query.Delete
import co.novemberfive.android.orm.query.Query
import co.novemberfive.android.orm.query.filter.EqualsFilter

/** Reads and writes the entity's table; get it from BaseDatabaseManager.getRepository. */
open class BaseRepository<T : BaseEntity>(protected val databaseManager: BaseDatabaseManager) {

    /** Set by getRepository, the only place repositories are built. */
    internal lateinit var entityClass: Class<T>

    private val table get() = databaseManager.table(entityClass)

    fun select(): Query<T> = Query(this)

    fun select(id: String?): T? = select().where(EqualsFilter(table.primaryKey, id)).first()

    fun findAll(): List<T> = select().all()

    fun delete(): Delete = Delete(this)

    fun deleteById(id: String?) {
        delete().where(EqualsFilter(table.primaryKey, id)).run()
    }

    fun deleteAll() {
        delete().run()
    }

    /** Updates the row that has the entity's primary key, or inserts one when there is none. */
    fun addOrUpdate(entity: T) {
        val t = table
        val values = t.values(entity)
        val key = listOf(EqualsFilter(t.primaryKey, values.getAsString(t.primaryKey)))
        databaseManager.inTransaction { db ->
            if (db.update(t.name, values, key.where(), key.args()) == 0) db.insertOrThrow(t.name, null, values)
        }
    }

    /** Inserts the entity, replacing the row with the same primary key. */
    fun addOrReplace(entity: T) = addOrReplaceAll(listOf(entity))

    /** addOrReplace for each entity, all in one transaction. */
    fun addOrReplaceAll(entities: Collection<T>) {
        val t = table
        val rows = entities.map { t.values(it) }
        databaseManager.inTransaction { db -> rows.forEach { db.insertWithOnConflict(t.name, null, it, SQLiteDatabase.CONFLICT_REPLACE) } }
    }

    @Suppress("UNCHECKED_CAST")
    internal fun query(filters: List<EqualsFilter>, orderBy: String?, limit: String?): List<T> {
        val t = table
        return databaseManager.readableDatabase
            .query(t.name, null, filters.where(), filters.args(), null, null, orderBy, limit)
            .use { c -> buildList { while (c.moveToNext()) add(t.read(c) as T) } }
    }

    internal fun deleteWhere(filters: List<EqualsFilter>): Int =
        databaseManager.writableDatabase.delete(table.name, filters.where(), filters.args())

    private fun List<EqualsFilter>.where() = if (isEmpty()) null else joinToString(" AND ") { it.sql }

    private fun List<EqualsFilter>.args() = mapNotNull { it.value }.toTypedArray()
}
