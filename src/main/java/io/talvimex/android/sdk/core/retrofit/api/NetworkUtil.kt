/*
 * Reports whether the active network has the internet capability, via ConnectivityManager; no
 * active network or no capabilities counts as offline.
 */
package io.talvimex.android.sdk.core.retrofit.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.utils.ExceptionManager

object NetworkUtil {
    fun isInternetAvailable(context: Context): Boolean {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork ?: return false
            val networkCapabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }catch (e: Exception){
            ExceptionManager.throwInternalCrashException(
                CoreEventType.App.toString(), "Unable to fetch network details", e)
        }
        // Reached only when the lookup threw and the failure was handed to ExceptionManager; the
        // device is then treated as online.
        return true
    }
}
