// Stand-in for Dexter's OkHttp network monitor: logs each request and response to Logcat.
package dexternetwork

import android.util.Log
import okhttp3.OkHttpClient

object DexterOkHttp3Adapter {
    private const val TAG = "DexterNetwork"

    @JvmStatic
    fun monitor(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.addInterceptor { chain ->
        val request = chain.request()
        Log.d(TAG, "--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        try {
            chain.proceed(request).also {
                Log.d(TAG, "<-- ${it.code} ${request.url} (${(System.nanoTime() - start) / 1_000_000} ms)")
            }
        } catch (e: java.io.IOException) {
            Log.d(TAG, "<-- failed ${request.url}: $e")
            throw e
        }
    }
}
