package com.briterio.edition.model.provider

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.base.model.provider.DataProvider
import com.briterio.edition.model.database.entity.Edition

/**
 * The festival's edition (GET `<api_url_v6><festival>/<editionRouteIdentifier>?locale=<locale>`)
 * and which of its children the user picked, kept in [EditionStore].
 */
class EditionDataProvider : DataProvider() {

    companion object {
        /** Broadcast (LocalBroadcastManager) after every edition sync, also a failed one. */
        const val ACTION = "com.briterio.edition.SYNCED"
    }

    private lateinit var store: EditionStore

    override fun onCreate(context: Context) {
        super.onCreate(context)
        store = EditionStore(context)
    }

    /** The selected edition: the parent, or the chosen child. */
    val edition: Edition? get() = store.selectedEdition

    val parentEdition: Edition? get() = store.editionData

    /** False while there is no edition data, or several active children and none chosen. */
    fun hasSelectedEdition(): Boolean = store.editionData != null && !store.shouldSelectEdition

    fun selectEdition(edition: Edition) {
        store.selectedEdition = edition
        DatabaseStorage.select(edition, CoreApp.from(context).currentLocale)
    }

    /** Fetches and stores the edition, then broadcasts [ACTION]. Called on the main thread, it runs in the background. */
    fun sync() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread { sync() }.start()
            return
        }
        val path = "${Api.festival(context)}/${context.getString(R.string.editionRouteIdentifier)}"
        try {
            store.editionData = ContentDataProvider.fetch<Edition>(context, path, Edition::class.java)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log("sync $path failed: $e")
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION))
    }
}
