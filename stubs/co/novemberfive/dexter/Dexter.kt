// Stand-in for the Dexter debug tool's entry point: keeps each plugin's configuration.
package co.novemberfive.dexter

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

object Dexter {
    private val configs = ConcurrentHashMap<String, Map<String, Any>>()

    /** The configuration each plugin was given, by plugin id. */
    @JvmStatic
    val configurations: Map<String, Map<String, Any>> get() = configs

    @JvmStatic
    fun configure(plugin: String, config: Map<String, Any>) {
        configs[plugin] = HashMap(config)
        Log.d("Dexter", "configured $plugin with ${config.keys}")
    }
}
