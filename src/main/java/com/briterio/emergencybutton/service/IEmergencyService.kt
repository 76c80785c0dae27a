/*
 * Declares the Retrofit call that reports an emergency as a form-encoded POST to the relative path
 * "emergency", answered with an EmergencyResponse.
 */
package com.briterio.emergencybutton.service

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The returned Call sends nothing until the caller executes or enqueues it, for example with an
 * EmergencyRetrofitCallback.
 */
internal interface IEmergencyService {
    /** Reports an emergency; null coordinates are left out of the form. */
    @FormUrlEncoded
    @POST("emergency")
    fun postCreateEmergency(
        @Field("festival") festival: String,
        @Field("edition") edition: String,
        @Field("validation_code") validationCode: String,
        @Field("tracker_id") trackerId: String,
        @Field("uuid") uuid: String?,
        @Field("lat") lat: String?,
        @Field("lng") lng: String?,
    ): Call<EmergencyResponse>
}
