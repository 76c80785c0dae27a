package com.briterio.emergencybutton.dataprovider

import com.briterio.emergencybutton.service.EmergencyResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Hands a 2xx reply with a body to [callback] as a success; anything else as (false, null). */
internal class EmergencyRetrofitCallback(
    private val callback: (success: Boolean, response: EmergencyResponse?) -> Unit,
) : Callback<EmergencyResponse> {

    override fun onResponse(call: Call<EmergencyResponse>, response: Response<EmergencyResponse>) {
        val body = response.body()?.takeIf { response.isSuccessful }
        callback(body != null, body)
    }

    override fun onFailure(call: Call<EmergencyResponse>, t: Throwable) {
        callback(false, null)
    }
}
