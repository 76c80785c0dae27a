package com.briterio.dataconnector

import android.content.Context
import co.novemberfive.android.analytics.AnalyticsTracker
import com.briterio.base.CoreApp

/**
 * One instance of each class `com.briterio.dataconnector.<name>` that CoreApp.getDataConnectors() names;
 * as the "briterio_1" analytics tracker it hands every event to each.
 */
class DataConnectorManager private constructor(val context: Context) : AnalyticsTracker() {

    val dataConnectors: List<DataConnector> = CoreApp.from(context).dataConnectors.map {
        Class.forName("com.briterio.dataconnector.$it").getDeclaredConstructor().newInstance() as DataConnector
    }

    override fun trackEvent(name: String, category: String, attributes: Map<String, Any?>) =
        dataConnectors.forEach { it.trackEvent(name, category, attributes) }

    companion object {
        @JvmField
        var instance: DataConnectorManager? = null

        fun getInstance(): DataConnectorManager = instance!!

        /** One per application (the analytics environment asks first, then the app). */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context): DataConnectorManager =
            instance?.takeIf { CoreApp.from(it.context) === CoreApp.from(context) }
                ?: DataConnectorManager(context).also { instance = it }
    }
}
