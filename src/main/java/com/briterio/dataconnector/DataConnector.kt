package com.briterio.dataconnector

import android.content.Context
import android.net.Uri
import android.os.Bundle

/** A partner data service the app feeds; built by [DataConnectorManager] from CoreApp.getDataConnectors(). */
interface DataConnector {
    fun onAppLaunched()

    fun onAppEnterForeground()

    fun onAppLeaveForeground()

    /** Asked on every content sync to sync its own data. */
    fun requireSync()

    fun canHandleDeepLink(context: Context, uri: Uri, extras: Bundle?): Boolean

    /** Receives every analytics event (the manager is the "briterio_1" tracker). */
    fun trackEvent(name: String, category: String, attributes: Map<String, Any?>)
}
