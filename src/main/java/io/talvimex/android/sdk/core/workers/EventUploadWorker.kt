/*
 * Uploads stored events as a background job, removing them from PaperObject storage only when
 * IngestAPIHandler reports a true status.
 */
package io.talvimex.android.sdk.core.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import io.talvimex.android.sdk.core.retrofit.api.IngestAPIHandler
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.retrofit.models.EventDataObject

import java.util.ArrayList

class EventUploadWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {

        val eventData = PaperObject.readEvents()

        // A null or empty read ends the work as success with no network call.
        if (!eventData.isNullOrEmpty()) {
            return uploadAppEvents(eventData)
        }
        return Result.success()
    }

    private fun uploadAppEvents(events: ArrayList<EventDataObject>): Result {
        IngestAPIHandler().updateEventTrack(events) { status: Boolean ->
            if (status) PaperObject.removeEvents(events)
        }
        // Success is returned whatever the status, so failed events stay stored for the next run.
        return Result.success()
    }
}
