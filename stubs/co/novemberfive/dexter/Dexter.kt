// Stand-in for the Dexter debug tool's entry point: logs each plugin's configuration to Logcat.
package co.novemberfive.dexter

import android.util.Log

object Dexter {
    @JvmStatic
    fun configure(plugin: String, config: Map<String, Any>) {
        Log.d("Dexter", "configured $plugin with ${config.keys}")
    }
}
