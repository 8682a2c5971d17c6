/*
 * Ingest response body; both fields are nullable and default to empty strings.
 */
package io.talvimex.android.sdk.core.retrofit.models

import com.google.gson.annotations.SerializedName

data class IngestAPIResponse(
    @SerializedName("data")
    var data: String? = "",
    @SerializedName("message")
    var message: String? = "",
)
