package com.briterio.pelvevik

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.briterio.base.WidgetFactory as IWidgetFactory

/** Has no widgets; [init] restarts the location SDK (the emergency screen calls it after a location grant). */
internal class WidgetFactory : IWidgetFactory {
    override fun init(context: Context) {
        Module.startCore(context)
    }

    override fun build(context: Context, widget: String?, parentView: ViewGroup?, params: Bundle?): View? = null
}
