package com.briterio.app

import com.briterio.base.CoreApp

/**
 * The running application for app-wide code that has no context of its own (e.g. Modules).
 * BriterioApp sets it in onCreate; each new application replaces the previous one.
 */
object AppExtensions {
    lateinit var app: CoreApp
        private set

    fun init(app: CoreApp) {
        this.app = app
    }
}
