/*
 * Uploads stored catalog entries as a background job, deleting them from PaperObject storage only
 * after the API reports success.
 */
package io.talvimex.android.sdk.core.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import io.talvimex.android.sdk.core.catalog.catalog_models.MainCatalogModel
import io.talvimex.android.sdk.core.retrofit.api.CatalogAPIHandler
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.utils.CoreConstants

class CatalogUploadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    val workerContext: Context = appContext

    override suspend fun doWork(): Result {
        val catalogData = PaperObject.readCatalog()
        if (catalogData.isNotEmpty()) {
            // distinct() drops repeats, so [A, A, B] is sent as [A, B]; removal still gets the
            // full read list.
            val catalogEvent = MainCatalogModel(catalogData.distinct())
            CatalogAPIHandler().callCatalogAPI(catalogEvent, CoreConstants.sdkKey, {status: Boolean ->
                if (status) PaperObject.removeCatalog(catalogData)
            })
        }

        // Returned whatever the status, so unsent entries stay stored for a later run.
        return Result.success()
    }
}
