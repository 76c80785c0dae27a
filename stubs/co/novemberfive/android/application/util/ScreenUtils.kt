// Stand-in for the screen helpers: dp to px and the display width.
package co.novemberfive.android.application.util

import android.content.Context
import android.util.TypedValue

object ScreenUtils {
    fun dp2px(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun getWidthPx(context: Context): Int = context.resources.displayMetrics.widthPixels
}
