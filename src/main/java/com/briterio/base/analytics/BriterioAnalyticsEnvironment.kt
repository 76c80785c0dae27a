/*
 * Builds the app's analytics environment. On construction it fills in device, locale, festival and
 * permission attributes. It registers trackers chosen by a comma-separated string resource and
 * maps connectivity names to status values. When the app leaves the foreground, it sends a profile
 * update to the CM CDP tracker if the profile has changed. initializeTrackers stores one entry per
 * service key in mTrackers, and onAppLeaveForeground later reads the "cmcdp_1" entry back from
 * that map. Change detection compares against a hash kept in private shared preferences, so the
 * check carries across app restarts.
 */
package com.briterio.base.analytics

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import co.novemberfive.android.analytics.AnalyticsLogger
import co.novemberfive.android.analytics.cmcdp.CmCdpAnalytics
import co.novemberfive.android.analytics.firebase.AnalyticsFirebase
import co.novemberfive.android.analytics.tealium.TealiumAnalytics
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.api.Api
import com.briterio.base.model.provider.DataProviders
import com.briterio.dataconnector.DataConnectorManager
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.tealium.core.Environment
import java.util.Locale

class BriterioAnalyticsEnvironment(
    @SuppressLint("StaticFieldLeak") private val context: Context,
    debuggable: Boolean
) : AnalyticsEnvironment(context, debuggable) {

    companion object {
        /**
         * Key under which the hash of the last sent profile_update attribute map is stored.
         */
        private const val PREF_PROFILE_HASH = "Cdp.Hash"
    }

    /**
     * A getter, so getSharedPreferences is called on every access rather than once.
     */
    private val sharedPreferences: SharedPreferences
        get() = context.getSharedPreferences("briterio_analytics", Context.MODE_PRIVATE)

    /**
     * Stays null unless the CM CDP service is enabled in initializeTrackers.
     */
    private var eventFilter: BriterioEventFilter? = null
    /**
     * Set from outside this class and sent as push_cm_installation_id in the profile update.
     */
    var cmPushInstallationId: String? = null

    init
    {
        festivalCode = context.getString(R.string.googleAnalyticsDimension)
        eventRouteIdentifier = context.getString(R.string.festivalRouteIdentifier)
        editionRouteIdentifier = context.getString(R.string.editionRouteIdentifier)
        deviceLanguageCode = Locale.getDefault().language
        // Copies the value of deviceInfo into deviceType once, at construction.
        deviceType = this.deviceInfo
        languageCode = CoreApp.from(context).getCurrentLocale()

        platform = AnalyticsEnvironment.Platform.ANDROID

        val notifications = NotificationManagerCompat.from(context).areNotificationsEnabled()
        val fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Before Android 10 there is no separate background location permission, so fine location
        // stands in for it.
        val backgroundLocation =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
            else
                fineLocation

        permissionNotification = if (notifications) AnalyticsEnvironment.PermissionNotification.ALLOWED else AnalyticsEnvironment.PermissionNotification.DECLINED
        // Background location takes precedence: fine granted and background denied on Android 10+
        // gives INAPP, while both granted gives ALWAYS.
        permissionLocation = if (backgroundLocation) {
            AnalyticsEnvironment.PermissionLocation.ALWAYS
        }
        else {
            if (fineLocation) {
                AnalyticsEnvironment.PermissionLocation.INAPP
            }
            else {
                AnalyticsEnvironment.PermissionLocation.DECLINED
            }
        }

        val metrics = Resources.getSystem().displayMetrics
        // Uses the system display metrics, giving a string such as "1080x2400".
        deviceScreenResolution = "${metrics.widthPixels}x${metrics.heightPixels}"
    }


    override fun initializeTrackers(context: Context, debuggable: Boolean, logger: AnalyticsLogger?) {

        // Entries are trimmed and blanks dropped, so " firebase_1, ,cmcdp_1" yields ["firebase_1",
        // "cmcdp_1"].
        val services = context.getString(R.string.analyticsServices).split(",").map { it.trim() }.filter { !it.isEmpty() }

        // Firebase
        if (services.contains("firebase_1")) {
            val firebase = AnalyticsFirebase(context, false)
            firebase.setConfigProperty("account_track_screens_automatically", false)
            // The logger must be non-null whenever firebase_1 is enabled, or this line throws.
            firebase.setLogger(logger!!)
            mTrackers["firebase_1"] = firebase
        }
        else {
            // Every known key gets an entry, with DummyTracker standing in for a disabled service,
            // so lookups by key always find something.
            mTrackers["firebase_1"] = DummyTracker()
        }

        // Tealium
        if (services.contains("mdlbeast_tealium")) {
            val mdlbeast = TealiumAnalytics(context, debuggable)
            mdlbeast.setConfigProperty("account", "TEALIUM_ACCOUNT_PLACEHOLDER")
            mdlbeast.setConfigProperty("profile", "TEALIUM_PROFILE_PLACEHOLDER")
            mdlbeast.setConfigProperty("environment", Environment.PROD)
            mdlbeast.setConfigProperty("instance", "TEALIUM_INSTANCE_PLACEHOLDER")
            // The logger must be non-null whenever mdlbeast_tealium is enabled, as with Firebase.
            mdlbeast.setLogger(logger!!)

            mTrackers["mdlbeast_tealium"] = mdlbeast
        }
        else {
            mTrackers["mdlbeast_tealium"] = DummyTracker()
        }

        // CM CDP
        if (services.contains("cmcdp_1")) {
            val cmcdp = CmCdpAnalytics(context, debuggable)
            cmcdp.setConfigProperty("tenantId", context.getString(R.string.cdpTenantId))
            cmcdp.setConfigProperty("productToken", context.getString(R.string.cdpProductToken))
            // Instant tracking is turned off, and onAppLeaveForeground calls sendEvents explicitly
            // at its end.
            cmcdp.setConfigProperty("trackInstantly", false)
            cmcdp.setConfigProperty("okHttpClient", Api.getOkHttpClient(context))
            mTrackers["cmcdp_1"] = cmcdp

            eventFilter = BriterioEventFilter(context)
            // The filter is synced with this tracker right after creation; the filter object is
            // kept in eventFilter.
            eventFilter!!.syncFilter(cmcdp)
        }
        else {
            mTrackers["cmcdp_1"] = DummyTracker()
        }

        // Briterio
        mTrackers["briterio_1"] = DataConnectorManager.initialize(context)
    }

    override fun getConnectionStatus(): ConnectionStatus {
        // GPRS is reported as EDGE and UNKNOWN as NONE, and any other name falls back to the base
        // class result.
        return when (networkConnectivityName) {
            "3G" -> AnalyticsEnvironment.ConnectionStatus._3G
            "4G" -> AnalyticsEnvironment.ConnectionStatus._4G
            "5G" -> AnalyticsEnvironment.ConnectionStatus._5G
            "EDGE" -> AnalyticsEnvironment.ConnectionStatus.EDGE
            "GPRS" -> AnalyticsEnvironment.ConnectionStatus.EDGE
            "NONE" -> AnalyticsEnvironment.ConnectionStatus.NONE
            "WIFI" -> AnalyticsEnvironment.ConnectionStatus.WIFI
            "UNKNOWN" -> AnalyticsEnvironment.ConnectionStatus.NONE
            else -> super.getConnectionStatus()
        }
    }

    /**
     * Reads the permissions again, because the user may have changed them since construction, and
     * sends them along with the favorites to CM CDP.
     */
    fun onAppLeaveForeground() {

        val notifications = NotificationManagerCompat.from(context).areNotificationsEnabled()
        val fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val backgroundLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED else fineLocation

        // Favorites, bookmarked POIs and bookmarked performances are turned into lists of id/name
        // maps. These lists are part of the hashed profile, so adding or removing a favorite
        // changes the hash.
        val dp = DataProviders.from(context).get(FavoritesDataProvider::class.java)
        val favArtists = dp.getFavoriteArtists().map {
            mapOf(
                "artist_id" to it.id,
                "artist_name" to it.name,
            )
        }

        val favLocations = dp.getBookmarkedPois().map {
            mapOf(
                "poi_id" to it.id,
                "poi_name" to it.name,
            )
        }

        val favPerformances = dp.getBookmarkedPerformances().map {
            mapOf(
                "performance_id" to it.id,
                "performance_name" to it.name,

                "artist_id" to it.artist?.get()?.id,
                "artist_name" to it.artist?.get()?.name,
            )
        }

        // Returns early when CM CDP is disabled, because the entry is then a DummyTracker. In that
        // case the favorites above have been read but nothing is sent.
        val cmcdp = mTrackers["cmcdp_1"] as? CmCdpAnalytics ?: return

        // Track the changes occurred
        val attributes = mapOf<String, Any?>(
            "event_type_id" to "289fbb80-b04a-4991-a070-07587d7f4e11",
            "type" to "profile_update",
            "app_user_id" to this.appUserId?.lowercase(Locale.getDefault()),
            "account_user_id" to this.accountUserId,
            "account_user_email" to this.accountUserEmailAddress,
            "locale" to this.languageCode?.lowercase(Locale.getDefault()),
            "push_token" to this.pushToken,
            "push_arn" to this.pushArn,
            "push_cm_installation_id" to this.cmPushInstallationId,
            "app_version" to this.appVersion,
            "device_type" to this.deviceType,
            "device_resolution" to this.deviceScreenResolution?.lowercase(Locale.getDefault()),
            "platform" to platform.value,
            "has_push_permission" to (try { notifications.toString() } catch (ex: Exception) { null }),
            "has_location_permission" to (try { fineLocation.toString() } catch (ex: Exception) { null }),
            "has_background_location_permission" to (try { backgroundLocation.toString() } catch (ex: Exception) { null }),
            "account_user_first_name" to this.accountUserFirstName,
            "account_user_last_name" to this.accountUserLastName,
            "account_user_phone_number" to this.accountUserPhoneNumber,
            "account_user_email_opt_in" to this.accountUserEmailOptIn?.value,
            "account_user_phone_opt_in" to this.accountUserPhoneOptIn?.value,
            "account_user_nationality" to this.accountUserNationality,
            "account_login_provider" to this.accountLoginProvider,

            "favorite_artists" to favArtists,
            "favorite_locations" to favLocations,
            "performance_reminders" to favPerformances,
        )

        // The map hash is content-based and includes null values. Sending happens only when the
        // hash differs from the stored one, so an unchanged profile sends no event; -2 is the
        // fallback when no hash is stored yet.
        val hashCode = attributes.hashCode()
        if (hashCode != sharedPreferences.getInt(PREF_PROFILE_HASH, -2)) {
            // Null values are removed before tracking, while the hash was computed over the
            // unfiltered map.
            cmcdp.trackAny("profile_update", "cdp_event", attributes.filterValues { it != null })

            // The hash is stored only after trackAny has been called for the changed profile.
            sharedPreferences.edit().putInt(PREF_PROFILE_HASH, hashCode).apply()
        }

        // Runs on every call, whether or not a profile_update was queued in this call.
        cmcdp.sendEvents()
    }
}
