/*
 * Holds the state that analytics attaches to events, plus the map of trackers that a subclass
 * fills. Analytics reads the public fields and getConnectionStatus on each track call. It calls
 * initializeTrackers once per environment, through setAnalyticsEnvironment.
 * networkConnectivityName maps the active network, as reported by ConnectivityManager and
 * TelephonyManager, to a short name, which getConnectionStatus then narrows to a ConnectionStatus.
 */
package com.briterio.base.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import co.novemberfive.android.analytics.AnalyticsLogger
import co.novemberfive.android.analytics.AnalyticsTracker

/**
 * What analytics knows about the app, device and user, and the trackers by service key. [Analytics.setAnalyticsEnvironment]
 * builds them: not this constructor, as a subclass's properties are only set after it.
 */
abstract class AnalyticsEnvironment(internal val appContext: Context, val debuggable: Boolean) {

    /**
     * Each enum's value is the string that events carry; Analytics sends platform.value.
     */
    enum class Platform(val value: String) { ANDROID("android") }

    enum class PermissionNotification(val value: String) { ALLOWED("allowed"), DECLINED("declined") }

    enum class PermissionLocation(val value: String) { ALWAYS("always"), INAPP("in_app"), DECLINED("declined") }

    enum class ConnectionStatus(val value: String) {
        /**
         * Enum names cannot start with a digit, hence the underscores; value holds the string that
         * is sent.
         */
        _2G("2g"), _3G("3g"), _4G("4g"), _5G("5g"), EDGE("edge"), WIFI("wifi"), NONE("none"), OTHER("other")
    }

    enum class OptIn(val value: String) { OPTED_IN("opted_in"), OPTED_OUT("opted_out") }

    /**
     * Each of these is null until set; Analytics copies festivalCode, eventRouteIdentifier,
     * appUserId, appVersion and languageCode into every event, where null ones are left out.
     */
    var festivalCode: String? = null
    var eventRouteIdentifier: String? = null
    var editionRouteIdentifier: String? = null
    /**
     * Analytics sends this field, not editionRouteIdentifier, as edition_route_identifier; because
     * it is non-null, that key is never filtered out.
     */
    var selectedEditionRouteIdentifier: String = ""
    var deviceLanguageCode: String? = null
    var deviceType: String? = null
    var languageCode: String? = null
    var platform: Platform = Platform.ANDROID
    var permissionNotification: PermissionNotification? = null
    var permissionLocation: PermissionLocation? = null
    var deviceScreenResolution: String? = null
    var appUserId: String? = null
    var appVersion: String? = null
    var accountUserId: String? = null
    var accountUserEmailAddress: String? = null
    var accountUserFirstName: String? = null
    var accountUserLastName: String? = null
    var accountUserPhoneNumber: String? = null
    var accountUserNationality: String? = null
    var accountUserEmailOptIn: OptIn? = null
    var accountUserPhoneOptIn: OptIn? = null
    var accountLoginProvider: String? = null
    var pushToken: String? = null
    var pushArn: String? = null

    /**
     * Keyed by service key, in insertion order; Analytics sends each event to every value, so an
     * empty map drops events silently.
     */
    val mTrackers: MutableMap<String, AnalyticsTracker> = LinkedHashMap()

    val deviceInfo: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * The active network as a name: "NONE" when not connected, "WIFI", "GPRS", "EDGE", "2G"…"5G" or "UNKNOWN" for
     * mobile data, "OTHER" for any other transport.
     */
    @Suppress("DEPRECATION")
    val networkConnectivityName: String
        get() {
            // The system service is read on each access, so the name follows the current network.
            val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            // A missing active network and one that is not connected both give NONE.
            if (info == null || !info.isConnected) return "NONE"
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> "WIFI"
                // Mobile subtypes map to a generation; for example, HSPA gives 3G, and an unlisted
                // subtype gives UNKNOWN.
                ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS -> "GPRS"
                    TelephonyManager.NETWORK_TYPE_EDGE -> "EDGE"
                    TelephonyManager.NETWORK_TYPE_GSM, TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
                    TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                    TelephonyManager.NETWORK_TYPE_NR -> "5G"
                    else -> "UNKNOWN"
                }
                else -> "OTHER"
            }
        }

    /** What BriterioAnalyticsEnvironment leaves to it: "2G", else OTHER. */
    open fun getConnectionStatus() = if (networkConnectivityName == "2G") ConnectionStatus._2G else ConnectionStatus.OTHER

    /** Fills [mTrackers]. */
    abstract fun initializeTrackers(context: Context, debuggable: Boolean, logger: AnalyticsLogger?)
}
