package com.briterio.base.model.provider

import android.content.Context

/** When each content resource last synced, by its request URL (festival, edition and locale included). */
class ApiMetadataDataProvider : DataProvider() {

    private val prefs get() = context.getSharedPreferences("api_metadata", Context.MODE_PRIVATE)

    /** 0 when the resource never synced. */
    fun getLastSync(resource: String): Long = prefs.getLong(resource, 0L)

    fun setLastSync(resource: String, time: Long) {
        prefs.edit().putLong(resource, time).apply()
    }

    /** Forgets every stamp, so the next syncs are full. */
    fun deleteAll() {
        prefs.edit().clear().apply()
    }
}
