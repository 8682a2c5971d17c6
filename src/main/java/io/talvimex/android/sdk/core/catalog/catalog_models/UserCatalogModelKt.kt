@file:JvmName("UserCatalogModelKt")

package io.talvimex.android.sdk.core.catalog.catalog_models

import io.talvimex.android.sdk.core.action.BackendActionScheduler
import io.talvimex.android.sdk.core.utils.Converters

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
