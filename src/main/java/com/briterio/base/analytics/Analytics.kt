/*
 * Sends named analytics events through the trackers of a single process-wide environment.
 * setAnalyticsEnvironment must run first: it stores the environment and has it build its trackers
 * with the logger below, and until then every track call is dropped. Each public track method
 * supplies an event name, a category and its own attributes. The private track merges these after
 * the environment's common fields, removes null values and hands the same map to every tracker in
 * mTrackers.
 */
package com.briterio.base.analytics

import android.util.Log
import co.novemberfive.android.analytics.AnalyticsLogger
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService

/**
 * Each track… call sends one event (the environment's common fields plus its own attributes, nulls left out) to
 * every tracker of the environment; none before an environment is set.
 */
object Analytics {

    /**
     * Volatile, so a track call on one thread sees an environment set on another.
     */
    @Volatile
    private var environment: AnalyticsEnvironment? = null

    /** To the app's LoggingService, looked up on each call: the app registers it after setting the environment. */
    private val logger = object : AnalyticsLogger {
        override fun log(tracker: String, name: String, attributes: Map<String, Any?>) {
            val line = "analytics [$tracker] $name $attributes"
            // runCatching turns any exception from the lookup into null, so the line then goes to
            // logcat instead.
            val service: LoggingService? = runCatching { ServiceProvider.get(LoggingService::class.java) }.getOrNull()
            if (service != null) service.log(line) else Log.d("Analytics", line)
        }
    }

    /** Builds the trackers once per environment. */
    @JvmStatic
    fun setAnalyticsEnvironment(environment: AnalyticsEnvironment) {
        // This is an identity check: passing the same object again does not rebuild its trackers,
        // but a different object, even an equal one, does.
        if (this.environment === environment) return
        this.environment = environment
        environment.initializeTrackers(environment.appContext, environment.debuggable, logger)
    }

    /**
     * The cast is unchecked: it throws when no environment is set or the environment is another
     * subclass.
     */
    @JvmStatic
    fun getAnalyticsEnvironment(): BriterioAnalyticsEnvironment = environment as BriterioAnalyticsEnvironment

    @JvmStatic
    fun getAnalytics(): Analytics = this

    fun trackAppLaunch(appVersion: String, batteryLevel: Int) =
        track("app_launch", "app", "app_version" to appVersion, "battery_level" to batteryLevel)

    fun trackAppForeground(appVersion: String, batteryLevel: Int) =
        track("app_foreground", "app", "app_version" to appVersion, "battery_level" to batteryLevel)

    fun trackAppBackground(appVersion: String, batteryLevel: Int) =
        track("app_background", "app", "app_version" to appVersion, "battery_level" to batteryLevel)

    fun trackAppVersionUpdated(appVersion: String, previousAppVersion: String) =
        track("app_version_updated", "app", "app_version" to appVersion, "previous_app_version" to previousAppVersion)

    /**
     * pushId may be null, and is then left out of the event.
     */
    fun trackPushNotificationReceived(pushId: String?, pushType: String, pushTitle: String, pushCategory: String) =
        track("push_notification_received", "push",
            "push_id" to pushId, "push_type" to pushType, "push_title" to pushTitle, "push_category" to pushCategory)

    fun trackEditionSelectView() = track("edition_select_view", "intake")

    fun trackEditionSelect(routeIdentifier: String, alias: String, previousRouteIdentifier: String, previousAlias: String) =
        track("edition_select", "edition",
            "selected_edition_route_identifier" to routeIdentifier, "selected_edition_alias" to alias,
            "previous_edition_route_identifier" to previousRouteIdentifier, "previous_edition_alias" to previousAlias)

    fun trackTicketAddValidation(ticketCode: String, validationField: String) =
        track("ticket_add_validation", "ticket", "ticket_code" to ticketCode, "validation_field" to validationField)

    fun trackEmergencyButtonView() = track("emergency_button_view", "emergency")

    fun trackEmergencyButtonSelected(code: String) = track("emergency_button_selected", "emergency", "emergency_code" to code)

    fun trackEmergencyButtonStartText(code: String) = track("emergency_button_start_text", "emergency", "emergency_code" to code)

    fun trackEmergencyButtonStartCall(code: String) = track("emergency_button_start_call", "emergency", "emergency_code" to code)

    fun trackFavouritesSelectView() = track("favourites_select_view", "intake")

    fun trackArtistFavouriteAdd(artistName: String, artistId: String) =
        track("artist_favourite_add", "favourites", "artist_name" to artistName, "artist_id" to artistId)

    fun trackArtistFavouriteRemove(artistName: String, artistId: String) =
        track("artist_favourite_remove", "favourites", "artist_name" to artistName, "artist_id" to artistId)

    private fun track(name: String, category: String, vararg attributes: Pair<String, Any?>) {
        // With no environment yet, the event is dropped, not queued.
        val env = environment ?: return
        // A linked map keeps the common fields first, in this order, for every tracker.
        val event = linkedMapOf<String, Any?>(
            "festival_code" to env.festivalCode,
            "event_route_identifier" to env.eventRouteIdentifier,
            "edition_route_identifier" to env.selectedEditionRouteIdentifier,
            "app_user_id" to env.appUserId,
            "app_version" to env.appVersion,
            "language_code" to env.languageCode,
            "platform" to env.platform.value,
            "connection_status" to env.getConnectionStatus().value,
        )
        // Attributes go in after the common fields, so one with the same key, such as app_version,
        // replaces the environment's value.
        event.putAll(attributes)
        // filterValues builds a new map; for example, a null appUserId removes app_user_id from
        // the event.
        val sent = event.filterValues { it != null }
        // Every tracker receives the same name, category and map, in the map's insertion order.
        env.mTrackers.values.forEach { it.trackEvent(name, category, sent) }
    }
}
