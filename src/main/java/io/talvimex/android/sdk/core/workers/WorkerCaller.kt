package io.talvimex.android.sdk.core.workers

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

object WorkerCaller {

    /// Enqueues the event and catalog upload work, each only once at a time
    fun updateAppEvents(context: Context) {
        // Both uploads wait until a network connection is available.
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        val eventWorkRequest: OneTimeWorkRequest =
            OneTimeWorkRequestBuilder<EventUploadWorker>()
            .setConstraints(constraints).build()

        val catalogWorkRequest: OneTimeWorkRequest =
            OneTimeWorkRequestBuilder<CatalogUploadWorker>()
                .setConstraints(constraints).build()

        // With KEEP, a request is dropped while work of the same name is still pending or running,
        // so repeated calls never stack uploads.
        WorkManager.getInstance(context).enqueueUniqueWork("upload_cf_sdk_events", ExistingWorkPolicy.KEEP, eventWorkRequest)
        WorkManager.getInstance(context).enqueueUniqueWork("upload_cf_dim_events", ExistingWorkPolicy.KEEP, catalogWorkRequest)
        // The logout flag stays set: the upload that succeeds clears it and releases the session.
    }
}
