/*
 * Reacts to a broadcast by checking connectivity and, when the internet is reachable, scheduling
 * the backend action listener again. It keeps no state between broadcasts.
 */
package io.talvimex.android.sdk.core.action.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.talvimex.android.sdk.core.action.BackendActionScheduler
import io.talvimex.android.sdk.core.retrofit.api.NetworkUtil

class GetBackendActionService : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Reschedule the backend action listener whenever the network is available
        val networkReady = NetworkUtil.isInternetAvailable(context = context)
        // When the network is down, the broadcast is ignored and nothing is scheduled.
        if(networkReady){
            BackendActionScheduler().scheduleActionListener(context)
        }
    }

}
