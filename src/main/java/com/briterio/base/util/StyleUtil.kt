package com.briterio.base.util

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes

object StyleUtil {

    private fun <T> read(context: Context, @StyleRes styleId: Int, @AttrRes attr: Int, block: (TypedArray) -> T): T {
        val array = context.obtainStyledAttributes(styleId, intArrayOf(attr))
        try {
            return block(array)
        } finally {
            array.recycle()
        }
    }

    @JvmStatic
    fun getDrawableFromStyle(context: Context, @StyleRes styleId: Int, @AttrRes attr: Int): Drawable? =
        read(context, styleId, attr) { it.getDrawable(0) }

    @JvmStatic
    fun getStringFromStyle(context: Context, @StyleRes styleId: Int, @AttrRes attr: Int): String? =
        read(context, styleId, attr) { it.getString(0) }

    /** In pixels. */
    @JvmStatic
    fun getDimenFromStyle(context: Context, @StyleRes styleId: Int, @AttrRes attr: Int, default: Int): Float =
        read(context, styleId, attr) { it.getDimension(0, default.toFloat()) }

    @JvmStatic
    fun getColorFromStyle(context: Context, @StyleRes styleId: Int, @AttrRes attr: Int, default: Int): Int =
        read(context, styleId, attr) { it.getColor(0, default) }

    /** A boolean attribute reads as -1 for true, 0 for false. */
    @JvmStatic
    fun getIntFromStyle(context: Context, @StyleRes styleId: Int, @AttrRes attr: Int, default: Int): Int =
        read(context, styleId, attr) { it.getInt(0, default) }

    /** The status bar's height in pixels, 0 if unknown. */
    @JvmStatic
    fun getStatusBarPadding(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
