/*
 * syncFilter enqueues one asynchronous request on the shared client and, when the answer parses,
 * replaces cmcdp.allowedEvents. Any failure leaves the current set as it was.
 */
package com.briterio.base.analytics

import android.content.Context
import co.novemberfive.android.analytics.cmcdp.CmCdpAnalytics
import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * The CM CDP events this festival wants: GET `<function API>cdp/events?festival=<festival>` answers
 * `{"events": ["app_launch", ...]}`. Until it answers, or when it fails, CM CDP stays unfiltered.
 */
class BriterioEventFilter(private val context: Context) {

    fun syncFilter(cmcdp: CmCdpAnalytics) {
        // toHttpUrl throws on a malformed result, before any request is made.
        val url = "${CoreApp.from(context).functionApiUrl}cdp/events".toHttpUrl().newBuilder()
            .addQueryParameter("festival", Api.festival(context))
            .build()
        Api.getOkHttpClient(context).newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            // Network errors are ignored, with no retry.
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // A non-2xx status returns inside use, so the response still closes.
                    if (!it.isSuccessful) return
                    val events = try {
                        JSONObject(it.body!!.string()).getJSONArray("events")
                    } catch (e: Exception) {
                        return
                    }
                    // Duplicate names collapse into one entry, and the new set replaces the
                    // previous one whole.
                    cmcdp.allowedEvents = (0 until events.length()).map { i -> events.getString(i) }.toSet()
                }
            }
        })
    }
}
