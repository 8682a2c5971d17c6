/*
 * Gson-mapped envelope pairing a BackendActionMainObject payload with an optional error string,
 * which defaults to empty.
 */
package io.talvimex.android.sdk.core.action.models

import com.google.gson.annotations.SerializedName

data class BackendActionPayload(
    @SerializedName("payload")
    var payload: BackendActionMainObject,
    @SerializedName("error")
    var error: String? = ""
)
