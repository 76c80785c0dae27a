// Stand-in for Dexter's OkHttp network monitor: logs each request and response to Logcat.
package dexternetwork

import android.util.Log
import okhttp3.OkHttpClient

object DexterOkHttp3Adapter {
    @JvmStatic
    fun monitor(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.addInterceptor { chain ->
        val request = chain.request()
        Log.d("DexterNetwork", "--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        chain.proceed(request).also {
            Log.d("DexterNetwork", "<-- ${it.code} ${request.url} (${(System.nanoTime() - start) / 1_000_000} ms)")
        }
    }
}
