package com.briterio.base.navigation

import android.content.Context
import android.net.Uri
import java.util.WeakHashMap

/** Values for the `{name}` placeholders of links (e.g. `{app_user_id}`), one store per application. */
class TemplateStorage private constructor() {
    private val variables = HashMap<String, String>()

    @Synchronized
    fun addTemplateVariable(name: String, value: String) {
        variables[name] = value
    }

    /** [uri] with each `{name}` replaced by its (URI-encoded) value. */
    @Synchronized
    fun updateUri(uri: Uri): Uri {
        var text = uri.toString()
        variables.forEach { (name, value) -> text = text.replace("{$name}", Uri.encode(value)) }
        return Uri.parse(text)
    }

    companion object {
        private val instances = WeakHashMap<Context, TemplateStorage>()

        fun sharedInstance(context: Context): TemplateStorage = synchronized(instances) {
            instances.getOrPut(context.applicationContext) { TemplateStorage() }
        }
    }
}
