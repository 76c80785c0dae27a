/*
 * Inflates the feature-toggle button when the widget name is "featuretoggle" and returns null for
 * any other name, including null.
 */
package com.briterio.selectedition

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briterio.base.WidgetFactory as IWidgetFactory

class WidgetFactory : IWidgetFactory {
    override fun init(context: Context) {
    }

    override fun build(context: Context, widget: String?, parentView: ViewGroup?, params: Bundle?): View? {
        return if ("featuretoggle" == widget) {
            // With attachToRoot false, parentView only supplies layout params, and the caller must
            // add the returned view.
            LayoutInflater.from(context).inflate(R.layout.selectedition_btn_featuretoggle, parentView, false)
        } else null
    }
}
