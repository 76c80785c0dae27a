package com.briterio.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

/** Builds a module's widgets by name; found as the class `<module id>.WidgetFactory`. */
interface WidgetFactory {
    fun init(context: Context)

    /** The view for [widget], laid out for [parentView] but not attached; null for unknown widgets. */
    fun build(context: Context, widget: String?, parentView: ViewGroup?, params: Bundle?): View?
}
