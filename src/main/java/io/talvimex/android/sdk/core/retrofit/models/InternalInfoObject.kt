/*
 * Gson-mapped record of session, SDK, app and device identifiers under short JSON keys; every
 * field is mutable and defaults to an empty string.
 */
package io.talvimex.android.sdk.core.retrofit.models

import com.google.gson.annotations.SerializedName

data class InternalInfoObject(
    @SerializedName("s_id") var sessionId: String = "",
    @SerializedName("sdk") var sdk: String = "",
    @SerializedName("app_id") var applicationId: String = "",
    @SerializedName("app_version") var applicationVersion: String = "",
    @SerializedName("device_id") var deviceId: String = "",
    @SerializedName("device_os") var deviceOS: String = ""
)
