package com.briterio.core

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** String values by [Key]; null removes a value. */
interface Storage {
    fun get(key: Key): String?
    fun set(key: Key, value: String?)
}

/** A [Storage] in the app's "briterio_storage" shared preferences, the key's name as preference key. */
class PrefsStorage(context: Context) : Storage {
    private val prefs = context.getSharedPreferences("briterio_storage", Context.MODE_PRIVATE)

    override fun get(key: Key): String? = prefs.getString(key.name, null)

    override fun set(key: Key, value: String?) {
        prefs.edit().apply { if (value == null) remove(key.name) else putString(key.name, value) }.apply()
    }
}

/** A String? property kept in [storage] under [key]; reads [default] while nothing is stored. */
class Prefs(private val storage: Storage, private val key: Key, private val default: String? = null) :
    ReadWriteProperty<Any?, String?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): String? = storage.get(key) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) = storage.set(key, value)
}
