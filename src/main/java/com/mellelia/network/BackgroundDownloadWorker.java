/*
 * Runs a background download as a WorkManager task that keeps itself in the foreground with a
 * progress notification. enqueueDownloadWork keeps the download data in a static map under a
 * random work id, passes only that id as input data, and enqueues unique work under a name built
 * from the package name, replacing earlier work with the same name. doWork looks the data up,
 * hands a BulkDownloader to the shared controller and blocks until the downloader's completion
 * listener fires. When the work is stopped, every registered downloader is cancelled through the
 * controller.
 */
package com.mellelia.network;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class BackgroundDownloadWorker extends Worker {
    protected static final String KEY_WORK_ID = "workId";
    /**
     * The map lives only in memory, so after a process restart the work id finds nothing and the
     * work ends without downloading.
     */
    protected static Map<String, BackgroundDownloadData> downloadDataList = Collections.synchronizedMap(new HashMap<String, BackgroundDownloadData>());
    private final Object lockObject = new Object();
    private boolean isCompleted = false;

    @Override
    public void onStopped() {
        super.onStopped();
        BackgroundDownloadController.getInstance().cancel();
    }

    public BackgroundDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueueDownloadWork(BackgroundDownloadData downloadData) {
        // Clearing first leaves only the newest request's data, in line with the REPLACE policy
        // used below.
        downloadDataList.clear();
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        String workManagerTag = context.getPackageName() + ".WorkManager";
        String workId = UUID.randomUUID().toString();
        Data inputData = new Data.Builder().putString(KEY_WORK_ID, workId).build();
        downloadDataList.put(workId, downloadData);
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BackgroundDownloadWorker.class)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork(workManagerTag, ExistingWorkPolicy.REPLACE, workRequest);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Only the first attempt downloads; any later attempt returns success without doing
        // anything.
        if (getRunAttemptCount() == 0) {
            String workId = getInputData().getString(KEY_WORK_ID);
            BackgroundDownloadData downloadData = downloadDataList.get(workId);
            download(workId,downloadData);
            // Removed only after the blocking download returns, so the map does not keep data for
            // finished work.
            downloadDataList.remove(workId);
        }

        return Result.success();
    }

    private void download(String workId, BackgroundDownloadData downloadData) {
        if(null != downloadData) {
            // Each run adds another pause callback; when the app is paused while a download is in
            // progress, the worker asks again to run in the foreground.
            LifeCycleWatcher.getInstance().addPauseCallback(new LifeCycleWatcher.PauseCallback() {
                @Override
                public void execute() {
                    BackgroundDownloadController controller = BackgroundDownloadController.getInstance();
                    if (controller.isInProgress()) {
                        BackgroundDownloadWorker.this.setForeground();
                    }
                }
            });

            // Enters the foreground before the download starts, so the progress notification is
            // shown from the beginning.
            setForeground();

            BulkDownloader.CompletionListener listener = new BulkDownloader.CompletionListener() {
                @Override
                public void onComplete() {
                    synchronized (lockObject) {
                        isCompleted = true;
                        lockObject.notifyAll();
                    }
                }
            };

            // The listener flips isCompleted under lockObject, which the wait below checks in a
            // loop.
            BulkDownloader bulkDownloader = new BulkDownloader(downloadData,listener);

            BackgroundDownloadController.getInstance().startDownload(bulkDownloader);

            // Blocks the worker thread until the bulk downloader reports completion, which may
            // come before this point. An interrupt is logged and the work still ends as success.
            synchronized (lockObject) {
                try {
                    while (!isCompleted) lockObject.wait();
                } catch (InterruptedException e) {
                    Logger.e(e);
                }
            }
        }
    }

    /**
     * Waits until the foreground request has been processed; failures are only logged and the
     * download goes on.
     */
    private void setForeground() {
        try {
            setForegroundAsync(createForegroundInfo()).get();
        } catch (ExecutionException | InterruptedException e) {
            Logger.e(e);
        }
    }

    @NonNull
    private ForegroundInfo createForegroundInfo() {
        int foregroundInfoNotificationId = BackgroundDownloadNotification.getInstance().getForegroundInfoNotificationId();
        String notificationDownloadingText = BackgroundDownloadNotification.getInstance().notificationDownloadingText;
        Notification notification = BackgroundDownloadNotification.getInstance().getNotification(notificationDownloadingText,true);
        // Android 10 (Q) and later get the data-sync foreground service type; older versions use
        // the two-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new ForegroundInfo(
                foregroundInfoNotificationId,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        ) : new ForegroundInfo(
                foregroundInfoNotificationId,
                notification);
    }
}
