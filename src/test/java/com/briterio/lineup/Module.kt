package com.briterio.lineup

import android.content.Context
import com.briterio.base.IModule

/** Test double for the lineup module (which ships no Module class): counts its UI starts. */
class Module : IModule {
    var uiStarts = 0

    override fun onCreateWithUi(context: Context) {
        uiStarts++
    }
}
