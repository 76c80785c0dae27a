/*
 * Layout that, when tapped anywhere, builds an app URI with the path "editionswitcher" from
 * CoreApp's uri builder and asks CoreApp to open it.
 */
package com.briterio.selectedition.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet

import androidx.appcompat.widget.LinearLayoutCompat

import com.briterio.base.CoreApp

class SelectEditionToggleLayout(context: Context, attrs: AttributeSet?) : LinearLayoutCompat(context, attrs) {
    init {
        setOnClickListener {
            val coreApp = CoreApp.from(it.context)

            val uri: Uri = coreApp.uriBuilder.setPath("editionswitcher").build()
            coreApp.open(it.context, uri)
        }

    }
}
