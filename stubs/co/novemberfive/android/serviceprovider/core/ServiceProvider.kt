// Stand-in for the service provider: a registry of one service per interface.
package co.novemberfive.android.serviceprovider.core

import java.util.concurrent.ConcurrentHashMap

object ServiceProvider {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** Replaces any service registered earlier for [type]. */
    @JvmStatic
    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    /** Throws when nothing is registered for [type]. */
    @JvmStatic
    fun <T : Any> get(type: Class<T>): T =
        type.cast(services[type] ?: error("No ${type.name} registered"))
}
