/*
 * Background job that asks ActionRepository to fetch pending push-notification actions each time
 * WorkManager runs it, and reports success once that call returns.
 */
package io.talvimex.android.sdk.core.action

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import io.talvimex.android.sdk.core.action.repository.ActionRepository

/**
 * The action listener's work: pulls the push-notification actions, which are scheduled as they
 * arrive.
 */
class ActionListenerWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        ActionRepository.getNotification(applicationContext)
        return Result.success()
    }
}
