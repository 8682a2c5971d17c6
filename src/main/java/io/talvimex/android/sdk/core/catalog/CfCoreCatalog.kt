/*
 * Validates catalog updates for users, sites, media and custom catalogs, and reports bad input
 * through ExceptionManager. Each accepted item then goes to the updateCatalogItem of a newly
 * created CFSetup. The first three pass a CatalogSubject as the catalog key, while custom catalogs
 * pass their snake-cased name instead. No state is kept between calls.
 */
package io.talvimex.android.sdk.core.catalog

import io.talvimex.android.sdk.core.CFSetup
import io.talvimex.android.sdk.core.catalog.catalog_models.CatalogSubject
import io.talvimex.android.sdk.core.catalog.catalog_models.CoreCatalogType
import io.talvimex.android.sdk.core.catalog.catalog_models.MediaCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.OtherCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.SiteCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.UserCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.toInternalUserCatalogModel
import io.talvimex.android.sdk.core.event_types.LanguageCode
import io.talvimex.android.sdk.core.utils.ExceptionManager
import io.talvimex.android.sdk.core.utils.toSnakeCase
import io.talvimex.android.sdk.core.validators.CoreCatalogValidator

object CfCoreCatalog {

    fun updateUserCatalog(userId: String, userCatalogModel: UserCatalogModel) {
        // The user model is validated before the id is checked. It is the validator's result, not
        // the caller's model, that is converted and sent, and a null result is sent as a null
        // item.
        val model = CoreCatalogValidator.verifyUserCatalog(userCatalogModel)
        if(userId.isEmpty())
            ExceptionManager.throwIsRequiredException(CoreCatalogType.User.toString(), "User Id")


        CFSetup().updateCatalogItem(
            CatalogSubject.User,
            userId, if(model != null) model.toInternalUserCatalogModel() else null)
    }

    fun updateSiteCatalog(siteId: String, siteCatalogModel: SiteCatalogModel) {
        if(siteId.isEmpty())
            ExceptionManager.throwIsRequiredException(CoreCatalogType.Site.toString(), "Site Id")
        else if( CoreCatalogValidator.validateSiteCatalog(siteCatalogModel) == null )
            return

        CFSetup().updateCatalogItem(CatalogSubject.Site, siteId, siteCatalogModel)
    }

    fun updateMediaCatalog(mediaId: String, mediaCatalogModel: MediaCatalogModel) {
        if(mediaId.isEmpty()) {
            ExceptionManager.throwIsRequiredException(CoreCatalogType.Media.toString(), "media Id")
            return
        }
        else if (!mediaCatalogModel.language.isNullOrEmpty() && LanguageCode.values().map { it.toString() == mediaCatalogModel.language!! }.contains(true).not()) {
            ExceptionManager.throwEnumException(CoreCatalogType.Media.toString(), "LanguageCode")
            return
        }
        CFSetup().updateCatalogItem(CatalogSubject.Media, mediaId, mediaCatalogModel)
    }

    fun updateOtherCatalog(subjectId: String, otherCatalogModel: OtherCatalogModel) {
        // The name is snake-cased once up front, so the emptiness check, the reserved-name check
        // and the update all use the converted form. The error message, by contrast, quotes the
        // name as given.
        val catalogName = otherCatalogModel.name.toSnakeCase()
        if (subjectId.isEmpty())
            ExceptionManager.throwIsRequiredException(CoreCatalogType.Other.toString(), "Subject Id")
        else if (catalogName.isEmpty())
            ExceptionManager.throwIsRequiredException(CoreCatalogType.Other.toString(), "Catalog Name")
        else if (otherCatalogModel.meta.isEmpty())
            ExceptionManager.throwIsRequiredException(CoreCatalogType.Other.toString(), "Catalog Meta")
        else if (CatalogSubject.fromValue(catalogName) != null || catalogName == CoreCatalogType.Other.toString())
            ExceptionManager.throwInvalidActionException(CoreCatalogType.Other.toString(),
                "The catalog name \"${otherCatalogModel.name}\" is reserved and cannot be used.")
        else
            CFSetup().updateCatalogItem(catalogName, subjectId, otherCatalogModel)
    }
}
