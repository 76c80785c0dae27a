// Stand-in for the typeface loader: fonts from the app's assets.
package co.novemberfive.android.application.util

import android.content.Context
import android.graphics.Typeface

object TypefaceUtils {
    /** [name] is the asset path (e.g. "fonts/Brand-Bold.ttf"); null when there is no such font. */
    fun load(context: Context, name: String): Typeface? = try {
        Typeface.createFromAsset(context.assets, name)
    } catch (e: RuntimeException) {
        null
    }
}
