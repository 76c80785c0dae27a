package com.briterio.toa

import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.briterio.app.AppExtensions
import com.briterio.base.model.api.Api
import com.briterio.base.model.provider.ContentDataProvider
import com.google.gson.reflect.TypeToken
import dev.b3nedikt.restring.Restring
import java.util.Locale

/** Translations over the air: the API's texts replace the packaged strings of the same name. */
object TranslationsOverAirService {

    /**
     * GETs `<api_url_v6><festival>/<edition>/translations?locale=<locale>` (`{"string_name": "text"}`)
     * and puts the texts into Restring for that locale. Blocks: call it off the main thread.
     */
    fun refresh() {
        val app = AppExtensions.app
        val path = "${Api.festival(app)}/${Api.edition(app)}/translations"
        try {
            val strings = ContentDataProvider.fetch<Map<String, String>>(app, path, object : TypeToken<Map<String, String>>() {}.type)
            Restring.putStrings(Locale(app.currentLocale), strings)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log("sync $path failed: $e")
        }
    }
}
