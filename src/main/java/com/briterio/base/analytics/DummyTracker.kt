package com.briterio.base.analytics

import co.novemberfive.android.analytics.AnalyticsTracker

/** Stands in the tracker map for a service the analyticsServices setting leaves out: drops every event. */
class DummyTracker : AnalyticsTracker() {
    override fun trackEvent(name: String, category: String, attributes: Map<String, Any?>) {}
}
