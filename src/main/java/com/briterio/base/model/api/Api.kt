/*
 * Provides the networking pieces shared across the app: one OkHttp client per application, a
 * single Gson instance, Retrofit builders over both, and the festival and edition route
 * identifiers used in request paths. Clients are cached per CoreApp in a weak map, so each
 * application object gets its own client.
 */
package com.briterio.base.model.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.WeakHashMap
import java.util.concurrent.Executor

object Api {
    private val gson = Gson()
    private val clients = WeakHashMap<CoreApp, OkHttpClient>()
    /**
     * Posts each Retrofit callback to a new main-looper Handler.
     */
    private val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }

    /** Retrofit with the shared client and Gson; callbacks run on the main thread. The caller sets the base URL. */
    @JvmStatic
    fun createRestAdapterBuilder(context: Context): Retrofit.Builder = Retrofit.Builder()
        .client(getOkHttpClient(context))
        .addConverterFactory(GsonConverterFactory.create(gson))
        .callbackExecutor(mainThread)

    /** Built once per application through CoreApp.addInterceptors. */
    @JvmStatic
    fun getOkHttpClient(context: Context): OkHttpClient {
        val app = CoreApp.from(context)
        // Locked because WeakHashMap is not thread-safe; the first caller for an application
        // builds its client.
        return synchronized(clients) { clients.getOrPut(app) { app.addInterceptors(OkHttpClient.Builder()).build() } }
    }

    @JvmStatic
    fun getGson(): Gson = gson

    @JvmStatic
    fun festival(context: Context): String = context.getString(R.string.festivalRouteIdentifier)

    /** The selected edition's route identifier, else the setting editionRouteIdentifier. */
    @JvmStatic
    fun edition(context: Context): String {
        val editions = DataProviders.from(context).get(EditionDataProvider::class.java)
        // A selected edition whose route_identifier is null also falls back to the setting.
        val selected = if (editions.hasSelectedEdition()) editions.edition?.route_identifier else null
        return selected ?: context.getString(R.string.editionRouteIdentifier)
    }
}
