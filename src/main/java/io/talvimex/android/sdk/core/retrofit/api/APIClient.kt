package io.talvimex.android.sdk.core.retrofit.api

import io.talvimex.android.sdk.core.utils.CoreConstants
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APIClient {
    private val baseUrl: String
        get() {
            return CoreConstants.apiBaseUrl
        }

    /**
     * Builds a new OkHttpClient and Retrofit on every call and reads CoreConstants.apiBaseUrl at
     * that moment, so a changed base URL applies to the next request. Requests are logged only
     * in a debuggable app.
     */
    fun getClient(): Retrofit {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level =
            if (CoreConstants.isAppDebuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(httpLoggingInterceptor)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }
}
