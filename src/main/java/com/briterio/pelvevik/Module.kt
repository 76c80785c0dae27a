package com.briterio.pelvevik

import android.content.Context
import com.briterio.R
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import net.pelvevik.android.core.Core

/**
 * The PelveVik location SDK: started with the app, and told the alias of an emergency request
 * (`handleData(ctx, "alias", mapOf("tracker_user_id" to …, "Validation code" to …))`).
 */
internal class Module : IModule {

    override fun onCreate(context: Context) {
        startCore(context)
    }

    override fun handleData(context: Context, key: String, data: Any?) {
        if (key == "alias" && data is Map<*, *>) {
            Core.getInstance(context).setAlias(data["tracker_user_id"] as String?, data["Validation code"] as String?)
        }
    }

    companion object {
        fun startCore(context: Context) {
            val app = CoreApp.from(context)
            Core.getInstance(context).start(
                context.getString(R.string.pelvevik_api_url),
                app.pelveVikApiKey,
                app.pelveVikApiToken,
                app.pelveVikApiSecret,
            )
        }
    }
}
