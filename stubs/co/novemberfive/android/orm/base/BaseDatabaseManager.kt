// Stand-in for the ORM library: the database manager and its table mapping.
package co.novemberfive.android.orm.base

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import co.novemberfive.android.orm.annotation.Column
import co.novemberfive.android.orm.annotation.Entity
import co.novemberfive.android.orm.annotation.PrimaryKey
import co.novemberfive.android.orm.serializer.core.SerializableTextFieldType
import com.google.gson.Gson
import java.lang.reflect.Field
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/**
 * One SQLite database file [name]. Each entity class gets a table (named after the class) the first
 * time it is used, with a column per @Column field, inherited ones too.
 */
open class BaseDatabaseManager(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {
    private val repositories = HashMap<Class<*>, BaseRepository<*>>()
    private val tables = ConcurrentHashMap<Class<*>, EntityTable>()
    private val fieldTypes = CopyOnWriteArrayList<SerializableTextFieldType<*>>()

    // Tables are created on first use, see table().
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores fields of the classes [type] can serialize as its text. */
    fun addFieldType(type: SerializableTextFieldType<*>) {
        fieldTypes += type
    }

    /** Built once per entity class: the @Entity's repositoryClass, else a plain BaseRepository. */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseEntity> getRepository(cls: Class<T>): BaseRepository<T> = synchronized(repositories) {
        repositories.getOrPut(cls) {
            val type = cls.getAnnotation(Entity::class.java)?.repositoryClass?.java ?: BaseRepository::class.java
            (type.getConstructor(BaseDatabaseManager::class.java).newInstance(this) as BaseRepository<T>).also { it.entityClass = cls }
        } as BaseRepository<T>
    }

    /** Creates the table on first use, holding no lock (another thread's transaction may hold the connection). */
    internal fun table(cls: Class<*>): EntityTable = tables[cls]
        ?: EntityTable(cls, this).also { writableDatabase.execSQL(it.createSql) }.let { tables.putIfAbsent(cls, it) ?: it }

    internal fun <R> inTransaction(block: (SQLiteDatabase) -> R): R {
        val db = writableDatabase
        db.beginTransaction()
        try {
            return block(db).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    internal fun fieldType(cls: Class<*>) = fieldTypes.firstOrNull { it.canSerialize(cls) }
}

/**
 * The columns of one entity class. Strings, ints, booleans (0/1) and enums (name) are stored as
 * such; other objects as text, by a registered field type or else as Gson JSON.
 */
internal class EntityTable(cls: Class<*>, private val manager: BaseDatabaseManager) {
    private val columns: List<Pair<String, Field>> = generateSequence(cls) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }
        .filter { it.isAnnotationPresent(Column::class.java) }
        .map { f -> f.isAccessible = true; f.getAnnotation(Column::class.java)!!.name.ifEmpty { f.name } to f }
        .toList()
    val primaryKey = columns.firstOrNull { it.second.isAnnotationPresent(PrimaryKey::class.java) }?.first
        ?: error("${cls.name} has no @PrimaryKey @Column")
    val name = "\"${cls.simpleName}\""
    val createSql = columns.joinToString(prefix = "CREATE TABLE IF NOT EXISTS $name (", postfix = ")") { (column, f) ->
        "\"$column\" ${sqlType(f.type)}" + if (column == primaryKey) " PRIMARY KEY" else ""
    }
    private val constructor = cls.getDeclaredConstructor().apply { isAccessible = true }

    fun values(entity: Any) = ContentValues().apply {
        for ((column, f) in columns) when (val v = f.get(entity)) {
            null -> putNull(column)
            is String -> put(column, v)
            is Boolean -> put(column, if (v) 1 else 0)
            is Int -> put(column, v)
            is Enum<*> -> put(column, v.name)
            else -> put(column, manager.fieldType(f.type)?.serialize(v) ?: gson.toJson(v, f.genericType))
        }
    }

    fun read(c: Cursor): Any = constructor.newInstance().also { entity ->
        for ((column, f) in columns) {
            val i = c.getColumnIndexOrThrow(column)
            when {
                c.isNull(i) -> if (!f.type.isPrimitive) f.set(entity, null)
                else -> f.set(entity, READERS[f.type]?.invoke(c, i) ?: fromText(f, c.getString(i)))
            }
        }
    }

    private fun fromText(f: Field, text: String): Any? = when {
        f.type.isEnum -> f.type.enumConstants!!.first { (it as Enum<*>).name == text }
        else -> manager.fieldType(f.type)?.deserialize(text) ?: gson.fromJson(text, f.genericType)
    }

    private companion object {
        val gson = Gson()

        fun both(type: KClass<*>, read: (Cursor, Int) -> Any) = listOf(type.javaPrimitiveType!! to read, type.javaObjectType to read)

        /** Cursor getters of the natively stored field types, primitive and boxed. */
        val READERS: Map<Class<*>, (Cursor, Int) -> Any> =
            mapOf<Class<*>, (Cursor, Int) -> Any>(String::class.java to { c, i -> c.getString(i) }) +
                both(Int::class) { c, i -> c.getInt(i) } + both(Boolean::class) { c, i -> c.getInt(i) != 0 }

        fun sqlType(type: Class<*>) = if (type != String::class.java && type in READERS) "INTEGER" else "TEXT"
    }
}
