package io.talvimex.android.sdk.core.catalog.catalog_models

import com.google.gson.annotations.SerializedName

import io.talvimex.android.sdk.core.action.BackendActionScheduler
import io.talvimex.android.sdk.core.utils.Converters

/**
 * A user's profile metadata that can be submitted to the backend.
 *
 * [name] Name of user
 * [country] Country of the user
 * [regionState] State / Region of the user
 * [city] City of the user
 * [workplace] Name of their workplace
 * [profession] Name of their profession
 * [zipcode] Zipcode of the user
 * [language] Preferred language
 * [experience] Experience in a profession
 * [educationLevel] Level of education
 * [organizationId] Organization ID
 * [organizationName] Organization name user belongs to
 * [accountType] Account type
 * [birthYear] Birth year
 * [gender] User gender
 * [maritalStatus] Marital status
 * [familyMembers] Number of family members
 * [childrenUnderFive] Number of children under five
 * [referralCode] Referral code of the user
 * [meta] User meta data as key-value pairs
 */

data class UserCatalogModel(
    @SerializedName("name") var name: String? = null,
    @SerializedName("country") var country: String? = null,
    @SerializedName("region_state") var regionState: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("workplace") var workplace: String? = null,
    @SerializedName("profession") var profession: String? = null,
    @SerializedName("zipcode") var zipcode: String? = null,
    @SerializedName("language") var language: String? = null,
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
    @SerializedName("meta") var meta: Map<String, Any>? = null,
)

/**
 * Adds timeZone and notifPermission, which callers cannot set; both are read when this runs, so
 * converting the same model later can give different values.
 */
fun UserCatalogModel.toInternalUserCatalogModel(): InternalUserCatalogModel {
    // Fields are copied one by one, so a field added to UserCatalogModel is dropped unless it is
    // also mapped here.
    return InternalUserCatalogModel(
        name = this.name,
        country = this.country,
        regionState = this.regionState,
        city = this.city,
        workplace = this.workplace,
        profession = this.profession,
        zipcode = this.zipcode,
        language = this.language,
        timeZone = Converters.getUserTimeZone(),
        experience = this.experience,
        educationLevel = this.educationLevel,
        organizationId = this.organizationId,
        organizationName = this.organizationName,
        accountType = this.accountType,
        birthYear = this.birthYear,
        gender = this.gender,
        maritalStatus = this.maritalStatus,
        familyMembers = this.familyMembers,
        childrenUnderFive = this.childrenUnderFive,
        referralCode = this.referralCode,
        notifPermission = BackendActionScheduler().notifPermission,
        meta = this.meta
    )
}
