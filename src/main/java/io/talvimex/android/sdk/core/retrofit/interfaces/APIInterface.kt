/*
 * Retrofit endpoints for the SDK backend: one pulls actions, two post to ingest endpoints and
 * expect no response body.
 */
package io.talvimex.android.sdk.core.retrofit.interfaces

import io.talvimex.android.sdk.core.action.models.BackendActionAPIObject

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface APIInterface {

        /**
         * Callers pass the full Authorization header value and a prebuilt RequestBody, which the
         * fixed header declares as JSON.
         */
        @Headers("Content-Type: application/json")
        @POST("action/sdk/pull")
        fun getAction(
            @Header("Authorization") authHeader: String,
            @Body actionRequestBodyObject: RequestBody,
        ): Call<BackendActionAPIObject>

    @Headers("Content-Type: application/json")
    @POST("ingest/events")
    fun trackEvent(
        @Header("Authorization") authHeader: String,
        @Body trackEventRequestBodyObject: RequestBody,
    ): Call<Void>

    /**
     * Same shape as trackEvent; only the path differs.
     */
    @Headers("Content-Type: application/json")
    @POST("ingest/dimensions")
    fun updateDimension(
        @Header("Authorization") authHeader: String,
        @Body trackEventRequestBodyObject: RequestBody,
    ): Call<Void>
}
