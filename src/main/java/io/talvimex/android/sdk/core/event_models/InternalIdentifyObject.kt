/*
 * Identify event payload with snake_case Gson keys. userId has no @SerializedName, so its key
 * comes from the field name under the Gson naming policy. The blocked fields default to empty
 * strings but accept null.
 */
package io.talvimex.android.sdk.core.event_models

import com.google.gson.annotations.SerializedName

data class InternalIdentifyObject(

    var userId: String? = null,

    @SerializedName(
        value = "action",
    )
    var action: String,

    @SerializedName(
        value = "referral_code",
    )
    var referralCode: String = "",

    @SerializedName(
        value = "blocked_reason",
    )
    var blockedReason: String? = "",

    @SerializedName(
        value = "blocked_remarks",
    )
    var blockedRemarks: String? = "",

    @SerializedName(
        value = "meta",
    )
    var meta: Map<String, Any>? = null
)
