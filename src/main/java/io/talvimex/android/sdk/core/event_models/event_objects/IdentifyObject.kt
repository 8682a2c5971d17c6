/*
 * Carries a user id with its IdentifyAction, plus optional referral code, block reason, block
 * remarks and metadata.
 */
package io.talvimex.android.sdk.core.event_models.event_objects

import io.talvimex.android.sdk.core.event_types.IdentifyAction

internal data class IdentifyObject(
    var userId: String,
    var action: IdentifyAction,
    var referralCode: String = "",
    var blockedReason: String? = "",
    var blockedRemarks: String? = "",
    val meta:Map<String, Any>? = null
)
