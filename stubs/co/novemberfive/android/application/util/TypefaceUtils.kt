// Stand-in for the typeface loader: fonts from the app's assets, cached.
package co.novemberfive.android.application.util

import android.content.Context
import android.graphics.Typeface

object TypefaceUtils {
    private val cache = HashMap<String, Typeface?>()

    /** [name] is the asset path (e.g. "fonts/Brand-Bold.ttf"); null when there is no such font. */
    @Synchronized
    fun load(context: Context, name: String): Typeface? = cache.getOrPut(name) {
        try {
            Typeface.createFromAsset(context.assets, name)
        } catch (e: RuntimeException) {
            null
        }
    }
}
