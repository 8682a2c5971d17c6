/*
 * Supplies a click callback whose default implementation relaunches the host app through its
 * package launch intent.
 */
package io.talvimex.android.sdk.core.action.interfaces

import android.util.Log

import io.talvimex.android.sdk.core.utils.CoreConstants

interface ActionOnClickInterface {
    /**
     * This default ignores actionAttributes; implementers override it to act on them.
     */
    fun onActionOpened(actionAttributes: Map<String, String>) {
        try {
            // A null application, context or launch intent throws here and is caught below, so
            // nothing starts.
            CoreConstants.application?.applicationContext!!.startActivity(
                CoreConstants.application?.applicationContext!!.packageManager
                    .getLaunchIntentForPackage(CoreConstants.application?.applicationContext!!.packageName)!!
            )
        } catch (ex: Exception) {
            Log.d("[cf-sdk]", "unable_to_launch app: ${ex.message}")
        }
    }
}
