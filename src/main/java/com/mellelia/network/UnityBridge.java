/*
 * Static entry points for the Unity side, each forwarding to a singleton. PostJson handles JSON
 * POST requests and their cancellation, Download handles single-file downloads, and
 * BackgroundDownloadController, BackgroundDownloadNotification and BackgroundDownloadWorker handle
 * batch background downloads and their progress counters. initialize only creates the controller
 * singleton. initBackgroundDownload stores the listener on the controller and the notification
 * texts on the notification singleton. The private constructor keeps the class from being
 * instantiated.
 */
package com.mellelia.network;

import java.util.List;

public class UnityBridge {
    private UnityBridge() {
    }

    public static void initialize() {
        BackgroundDownloadController.getInstance();
    }

    public static void postJson(
            PostJsonListener listener, final String taskId, final String url,
            final byte[] data, final String proxyHost, final int proxyPort, final int timeoutSec)
    {
        // The first call here creates the PostJson singleton, whose Handler binds to this thread's
        // Looper, so all POST results come back on this thread.
        PostJson.getInstance().postJson(listener, taskId, url, data, proxyHost, proxyPort, timeoutSec);
    }

    public static void cancel(String taskId) {
        PostJson.getInstance().cancel(taskId);
    }

    public static long download(DownloadListener listener, String taskId, String url, String filePath,
                                String tempDirPath, int timeout, long expectedFileSize, int readWriteTimeout, int retry) {
        // An empty string is passed in the header slot after url, and no proxy.
        return Download.getInstance().download(listener, taskId, url, "", filePath, "", 0, expectedFileSize, timeout, readWriteTimeout);
    }

    public static long getCurrentFileSize(String filePath) {
        return Download.getInstance().getCurrentFileSize(filePath);
    }

    public static void initBackgroundDownload(BackgroundDownloadListener listener,
                                              String notificationDownloadingText,
                                              String notificationCompleteText,
                                              String notificationErrorText) {
        BackgroundDownloadController.getInstance().setListener(listener);
        // These are direct field writes on the notification singleton; a later call overwrites
        // them.
        BackgroundDownloadNotification.getInstance().notificationDownloadingText = notificationDownloadingText;
        BackgroundDownloadNotification.getInstance().notificationCompleteText = notificationCompleteText;
        BackgroundDownloadNotification.getInstance().notificationErrorText = notificationErrorText;
    }

    public static void backgroundDownloads(
            String[] urlList, String[] headerList, String[] filePathList, long[] expectedFileSizeList,
            int[] timeoutList, int[] readWriteTimeoutList, int maxConnection, String tempDirPath, boolean retry) {
        // Each argument goes into one BackgroundDownloadData through its setter, and the whole
        // batch is handed to BackgroundDownloadWorker.enqueueDownloadWork.
        BackgroundDownloadData data = new BackgroundDownloadData();

        data.setUrlList(urlList);
        data.setHeaderList(headerList);
        data.setFilePathList(filePathList);
        data.setExpectedFileSizeList(expectedFileSizeList);
        data.setTimeoutList(timeoutList);
        data.setReadWriteTimeoutList(readWriteTimeoutList);
        data.setMaxConnection(maxConnection);
        data.setTempDirPath(tempDirPath);
        data.setRetry(retry);

        BackgroundDownloadWorker.enqueueDownloadWork(data);
    }

    private static void downloadPlayAssetDeliveryOndemand(String[] assetPackNames, boolean retry) {
        // Only the asset pack names and retry are set. The data goes to the controller's
        // startDownload wrapped in a PlayAssetDeliveryOndemandDownloader, not through the worker
        // that backgroundDownloads uses.
        BackgroundDownloadData data = new BackgroundDownloadData();
        data.setAssetPackNames(assetPackNames);
        data.setRetry(retry);

        BackgroundDownloadController.getInstance().
                startDownload(new PlayAssetDeliveryOndemandDownloader(data));
    }

    public static void cancelBackgroundDownloads() {
        BackgroundDownloadController.getInstance().cancel();
    }

    /**
     * This counter and the size getters below read from the same controller singleton that
     * cancelBackgroundDownloads and setBackgroundDownloadMaxConnectionSize act on.
     */
    public static int getDownloadCount() {
        return BackgroundDownloadController.getInstance().getDownloadCount();
    }

    public static int getDownloadedFileCount() {
        return BackgroundDownloadController.getInstance().getDownloadedFileCount();
    }

    public static long getTotalDownloadFileSize() {
        return BackgroundDownloadController.getInstance().getTotalDownloadFileSize();
    }

    public static long getTotalDownloadedFileSize() {
        return BackgroundDownloadController.getInstance().getTotalDownloadedFileSize();
    }

    public static List<String> getAssetPackLocations(String[] assetPackNames) {
        // A static lookup on PlayAssetDeliveryOndemandDownloader; no singleton is involved.
        return PlayAssetDeliveryOndemandDownloader.getAssetPackLocations(assetPackNames);
    }

    public static void setBackgroundDownloadMaxConnectionSize(int maxConnectionSize) {
        BackgroundDownloadController.getInstance().setBackgroundDownloadMaxConnectionSize(maxConnectionSize);
    }
}
