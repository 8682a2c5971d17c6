/*
 * Checks user and site catalog models: each text field that is set must equal the toString of some
 * constant in its matching enum, and a site model also needs a name and a type. On the first
 * failed check, ExceptionManager is called with a catalog label and a field label, and the method
 * returns null. If every check passes, the same model instance comes back unchanged. The checks
 * run in a fixed order, so only the first failing field is ever reported.
 */
package io.talvimex.android.sdk.core.validators

import io.talvimex.android.sdk.core.catalog.catalog_models.CatalogSubject
import io.talvimex.android.sdk.core.catalog.catalog_models.SiteCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.UserCatalogModel
import io.talvimex.android.sdk.core.event_types.CountryCode
import io.talvimex.android.sdk.core.event_types.EducationalLevel
import io.talvimex.android.sdk.core.event_types.LanguageCode
import io.talvimex.android.sdk.core.event_types.MaritalStatus
import io.talvimex.android.sdk.core.event_types.MembersCount
import io.talvimex.android.sdk.core.event_types.SiteCatalogType
import io.talvimex.android.sdk.core.event_types.UserGender
import io.talvimex.android.sdk.core.utils.ExceptionManager
import java.util.Calendar

object CoreCatalogValidator {
    /**
     * All seven checked user fields are optional, so a null or empty value skips that field's
     * check. For example, a country of "XX" with no CountryCode constant whose toString is "XX"
     * reports CountryCode and returns null.
     */
    fun verifyUserCatalog(userCatalogModel: UserCatalogModel): UserCatalogModel? {
        val message = "${CatalogSubject.User} catalog"
        val currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)
        if (userCatalogModel.country.isNullOrEmpty().not()) {
            // Matching compares each constant's toString with exact, case-sensitive string
            // equality, so a lowercase or padded value fails even if it names a real constant.
            CountryCode.values().any { it.toString() == userCatalogModel.country }
                .let { existEnumValue ->
                    if (existEnumValue.not()) {
                        ExceptionManager.throwEnumException(message, "CountryCode")
                        // Returning here stops the method, so language and the later fields are
                        // not checked once country has failed.
                        return null
                    }
                }
        }
        if (userCatalogModel.language.isNullOrEmpty().not()) {
            LanguageCode.values().any { it.toString() == userCatalogModel.language }
                .let { existEnumValue ->
                    if (existEnumValue.not()) {
                        ExceptionManager.throwEnumException(message, "LanguageCode")
                        return null
                    }
                }
        }
        if (userCatalogModel.educationLevel.isNullOrEmpty().not()) {
            EducationalLevel.values()
                .any { it.toString() == userCatalogModel.educationLevel }.let { existEnumValue ->
                    if (existEnumValue.not()) {
                        ExceptionManager.throwEnumException(message, "EducationalLevel")
                        return null
                    }
                }
        }
        if (userCatalogModel.gender.isNullOrEmpty().not()) {
            UserGender.values().any { it.toString() == userCatalogModel.gender }
                .let { existEnumValue ->
                    if (existEnumValue.not()) {
                        ExceptionManager.throwEnumException(message, "UserGender")
                        return null
                    }
                }
        }
        if (userCatalogModel.maritalStatus.isNullOrEmpty().not()) {
            MaritalStatus.values()
                .any { it.toString() == userCatalogModel.maritalStatus }.let { existEnumValue ->
                    if (existEnumValue.not()) {
                        ExceptionManager.throwEnumException(message, "MaritalStatus")
                        return null
                    }
                }
        }
        // Family members and children under five both use MembersCount but pass different labels,
        // so a report shows which of the two fields failed.
        if (userCatalogModel.familyMembers.isNullOrEmpty().not()) {
            MembersCount.values()
                .any { it.toString() == userCatalogModel.familyMembers }.let { existEnumValue ->
                    if (existEnumValue.not()) {
                        ExceptionManager.throwEnumException(message, "Family Members Count")
                        return null
                    }
                }
        }
        if (userCatalogModel.childrenUnderFive.isNullOrEmpty().not()) {
            MembersCount.values()
                .any { it.toString() == userCatalogModel.childrenUnderFive }
                .let { existEnumValue ->
                    if (existEnumValue.not()) {
                        ExceptionManager.throwEnumException(message, "Children Count under 5")
                        return null
                    }
                }
        }
        return userCatalogModel
    }

    /**
     * Unlike the user check, name and type are required here, and only country is optional.
     */
    fun validateSiteCatalog(siteCatalogModel: SiteCatalogModel): SiteCatalogModel? {
        val message = "${CatalogSubject.Site} catalog"

        // Name is tested before type, so a model missing both reports only Site Name.
        when {
            siteCatalogModel.name.isNullOrEmpty() -> {
                ExceptionManager.throwIsRequiredException(message, "Site Name")
                return null
            }
            siteCatalogModel.type.isNullOrEmpty() -> {
                ExceptionManager.throwIsRequiredException(message, "Site Type")
                return null
            }
        }
        // Type is known to be non-empty here because of the required-field checks above, so an
        // unknown type can only fail this enum match.
        SiteCatalogType.values().any { it.toString() == siteCatalogModel.type }
            .let { existEnumValue ->
                if (existEnumValue.not()) {
                    ExceptionManager.throwEnumException(message, "SiteCatalogType")
                    return null
                }
            }
        // Country follows the same optional rule as in the user check: null or empty passes, and
        // any other value must match a CountryCode constant.
        if (siteCatalogModel.country.isNullOrEmpty().not()) {
            CountryCode.values().any { it.toString() == siteCatalogModel.country }
                .let { existEnumValue ->
                    if (existEnumValue.not()) {
                        ExceptionManager.throwEnumException(message, "CountryCode")
                        return null
                    }
                }
        }
        // The caller gets back the same instance it passed in, not a copy.
        return siteCatalogModel
    }
}
