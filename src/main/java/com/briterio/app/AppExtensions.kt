package com.briterio.app

import com.briterio.base.CoreApp

/** The running application, for code without a context (e.g. Modules); set by BriterioApp.onCreate. */
object AppExtensions {
    lateinit var app: CoreApp
        private set

    fun init(app: CoreApp) {
        this.app = app
    }
}
