package com.briterio.ticketscanner.api

import com.briterio.ticketscanner.api.model.TicketApiResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface BriterioTicketApiService {
    /**
     * Checks a scanned code and answers the ticket. A null type or field list is left out; each
     * validation value is sent as one `validation_fields` entry, in the order asked.
     */
    @FormUrlEncoded
    @POST("validate")
    fun validateBarcode(
        @Field("festival") festival: String,
        @Field("edition") edition: String,
        @Field("code") code: String,
        @Field("type") type: String?,
        @Field("validation_fields") validationFields: List<String>?,
    ): Call<TicketApiResponse>
}
