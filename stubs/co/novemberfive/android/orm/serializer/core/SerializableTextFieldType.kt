// Stand-in for the ORM library: custom field types stored as one text column.
package co.novemberfive.android.orm.serializer.core

/** Registered with BaseDatabaseManager.addFieldType; used for every @Column field whose class it can serialize. */
abstract class SerializableTextFieldType<T> {
    abstract fun canSerialize(aClass: Class<*>): Boolean
    abstract fun serialize(value: Any?): String
    abstract fun deserialize(valueString: String): T
}
