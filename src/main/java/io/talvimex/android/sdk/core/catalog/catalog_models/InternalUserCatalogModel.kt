package io.talvimex.android.sdk.core.catalog.catalog_models

import com.google.gson.annotations.SerializedName

/**
 * UserCatalogModel as sent, with the time zone and notification permission the SDK adds.
 */
data class InternalUserCatalogModel(
    @SerializedName("name") var name: String? = null,
    @SerializedName("country") var country: String? = null,
    @SerializedName("region_state") var regionState: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("workplace") var workplace: String? = null,
    @SerializedName("profession") var profession: String? = null,
    @SerializedName("zipcode") var zipcode: String? = null,
    @SerializedName("language") var language: String? = null,
    @SerializedName("time_zone") var timeZone: String? = null,
    @SerializedName("experience") var experience: String? = null,
    @SerializedName("education_level") var educationLevel: String? = null,
    @SerializedName("organization_id") var organizationId: String? = null,
    @SerializedName("organization_name") var organizationName: String? = null,
    @SerializedName("account_type") var accountType: String? = null,
    @SerializedName("birth_year") var birthYear: String? = null,
    @SerializedName("gender") var gender: String? = null,
    @SerializedName("marital_status") var maritalStatus: String? = null,
    @SerializedName("family_members") var familyMembers: String? = null,
    @SerializedName("children_under_five") var childrenUnderFive: String? = null,
    @SerializedName("referral_code") var referralCode: String? = null,
    @SerializedName("notif_permission") var notifPermission: Boolean = false,
    @SerializedName("meta") var meta: Map<String, Any>? = null,
)
