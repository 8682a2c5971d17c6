/*
 * Gson envelope whose data key holds the list of backend action payloads, possibly null.
 */
package io.talvimex.android.sdk.core.action.models

import com.google.gson.annotations.SerializedName

data class BackendActionAPIObject(
    @SerializedName("data") var data: MutableList<BackendActionPayload>?,
)
