/*
 * Sends the app user's id and favorite artist ids to the profile endpoint. Favorites are read from
 * FavoritesDataProvider on each call, so every call sends the set as it is then.
 */
package com.briterio.user.model.provider

import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import com.briterio.base.model.provider.DataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.model.provider.FavoritesDataProvider
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

class UserProfileProvider : DataProvider() {

    /**
     * POSTs `{"app_user_id": .., "favorite_artists": [ids]}` to `<api_url_v6><festival>/<edition>/profile`,
     * in the background.
     */
    fun syncUserProfile() {
        val app = CoreApp.from(context)
        // Sorted, so the same favorites always give the same list, e.g. ["a2", "b1"].
        val body = Api.getGson().toJson(mapOf(
            "app_user_id" to app.generatedUUID,
            "favorite_artists" to DataProviders.from(context).get(FavoritesDataProvider::class.java).getFavoriteArtistIds().sorted(),
        ))
        val url = "${app.apiUrl}${Api.festival(context)}/${Api.edition(context)}/profile"
        val request = Request.Builder().url(url).post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        // enqueue returns at once; the callbacks run later on an OkHttp thread.
        Api.getOkHttpClient(context).newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // use closes the response; a non-2xx status is only logged, with no retry.
                response.use { if (!it.isSuccessful) log("POST $url: ${it.code}") }
            }

            // Network failures are logged and dropped as well.
            override fun onFailure(call: Call, e: IOException) = log("POST $url failed: $e")
        })
    }

    private fun log(message: String) = ServiceProvider.get(LoggingService::class.java).log(message)
}
