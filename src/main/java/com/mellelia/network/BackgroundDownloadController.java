/*
 * Coordinates background downloads through one shared controller: startDownload registers a
 * downloader and runs it on a new thread, and each downloader, when it ends, calls finishDownload.
 * finishDownload acts only once no registered downloader reports itself in progress. It then posts
 * the finish notification and fires one listener callback, checking cancel first, then error, then
 * complete. After that it resets the list, the error data, the listener and the cancel flag, so
 * the next run starts empty. Errors from downloads are merged into one record through
 * setErrorData, and the progress getters add up the counts and sizes of every registered
 * downloader.
 */
package com.mellelia.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackgroundDownloadController {
    /** backgroundダウンロードコントローラー */
    private static BackgroundDownloadController instance;

    /** ダウンロード結果を通知するリスナー */
    private BackgroundDownloadListener listener = null;
    /** エラーダウンロード情報 */
    private BackgroundDownloadData errorData = null;
    /** ダウンロードキャンセルフラグ */
    private boolean isCanceled = false;
    /** backgroundダウンロードのプログレス通知 */
    private final BackgroundDownloadNotification notification;
    /** backgroundダウンローダーリスト */
    private final List<BackgroundDownloader> downloaderList;

    /**
     * Removes any leftover completion notification when the controller is created, and again
     * through a callback on each app resume, so a finish notice does not stay once the user is
     * back in the app.
     */
    private BackgroundDownloadController() {
        this.notification = BackgroundDownloadNotification.getInstance();
        this.notification.cancel(this.notification.getCompletedNotificationId());
        LifeCycleWatcher.getInstance().addResumeCallback(() -> notification.cancel(notification.getCompletedNotificationId()));
        // The synchronized wrapper makes single add and clear calls lock the list; loops over it
        // rely on the enclosing synchronized methods.
        this.downloaderList = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Creates the single controller on first use; the lock ensures that concurrent first calls
     * still create only one instance.
     */
    protected static synchronized BackgroundDownloadController getInstance() {
        if(null == instance) {
            instance = new BackgroundDownloadController();
        }
        return instance;
    }

    /**
     * バックグランドダウンロードリスナーを設定
     *
     * @param listener バックグランドダウンロードリスナー
     */
    public void setListener(final BackgroundDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * ダウンロード開始
     *
     * @param downloader バックグランドダウンローダー
     */
    public synchronized void startDownload(final BackgroundDownloader downloader) {
        // A downloader of the same class already registered makes the listener, if set, receive
        // onCancel. The new one is still added unless the cancel flag is set.
        for (BackgroundDownloader item : downloaderList) {
            // Matching is by exact runtime class, so two different subclasses never count as the
            // same kind of downloader.
            if(item.getClass().equals(downloader.getClass())) {
                if (listener != null) listener.onCancel();
                break;
            }
        }
        if(isCanceled()){
            return;
        }
        downloaderList.add(downloader);

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                downloader.start();
            }
        };

        // Each downloader runs on its own plain thread, and start blocks there until the
        // downloader has finished and called back into finishDownload.
        new Thread(task).start();
    }

    /**
     * Every downloader calls this when it ends; with several registered, only the call that finds
     * none still in progress reports the outcome, and the earlier calls return without effect.
     */
    public synchronized void finishDownload(){
        final boolean inProgress = isInProgress();
        if(inProgress) {
            return;
        }

        // Success here means only that no error data was recorded, so a canceled run without
        // errors is shown as success.
        BackgroundDownloadNotification.getInstance().notifyFinish(!isError());

        // Exactly one callback fires: cancel outranks error, and error outranks complete.
        if(isCanceled()) {
            invokeCancelCallback();
        } else if(isError()) {
            invokeErrorCallback();
        } else {
            invokeCompleteCallback();
        }

        // The listener is cleared as well, so it must be set again before the next run to receive
        // callbacks.
        clearDownloadInfo();
    }

    private synchronized void invokeCompleteCallback(){
        if(listener == null) {
            return;
        }

        // The completion time is whole seconds since the epoch, e.g. 1700000000123 ms becomes
        // 1700000000.
        final long currentTime = System.currentTimeMillis() / 1000;
        listener.onComplete(currentTime);
    }

    private synchronized void invokeErrorCallback(){
        if(listener == null) {
            return;
        }

        BackgroundDownloadData errorData = getErrorData();

        // Null fields are turned into empty arrays or an empty string so the listener never
        // receives null; maxConnection is passed as stored and is 0 when no merged error carried a
        // positive value.
        listener.onError(errorData.getUrlList() != null ? errorData.getUrlList() : new String[0],
                errorData.getHeaderList() != null ? errorData.getHeaderList() : new String[0],
                errorData.getFilePathList() != null ? errorData.getFilePathList() : new String[0],
                errorData.getExpectedFileSizeList() != null ? errorData.getExpectedFileSizeList() : new long[0],
                errorData.getTimeoutList() != null ? errorData.getTimeoutList() : new int[0],
                errorData.getReadWriteTimeoutList() != null ? errorData.getReadWriteTimeoutList() : new int[0],
                errorData.getMaxConnection(),
                errorData.getTempDirPath() != null ? errorData.getTempDirPath() : "",
                errorData.getAssetPackNames() != null ? errorData.getAssetPackNames() : new String[0]);
    }

    private synchronized void invokeCancelCallback(){
        if(listener == null) {
            return;
        }

        listener.onCancel();
    }

    /**
     * Returns true as soon as any registered downloader is running, and false when the list is
     * empty.
     */
    protected synchronized boolean isInProgress() {
        boolean result = false;
        for (BackgroundDownloader item : downloaderList) {
            if(item.isInProgress()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void clearDownloadInfo(){
        downloaderList.clear();
        errorData = null;
        listener = null;
        isCanceled = false;
    }

    /**
     * Any merged error data counts as an error, even when its fields are empty.
     */
    protected synchronized boolean isError() {
        return getErrorData() != null;
    }

    /**
     * The controller's cancel flag is set inside the loop, so with no downloaders registered the
     * flag stays as it was.
     */
    public synchronized void cancel(){
        for (BackgroundDownloader item : downloaderList) {
            setCanceled(true);
            item.cancelDownload();
        }
    }

    /**
     * Each of these totals is 0 when no downloader is registered.
     */
    public synchronized int getDownloadCount(){
        int result = 0;
        for (BackgroundDownloader item : downloaderList) {
            result += item.getDownloadCount();
        }
        return result;
    }

    public synchronized int getDownloadedFileCount() {
        int result = 0;
        for (BackgroundDownloader item : downloaderList) {
            result += item.getDownloadedFileCount();
        }
        return result;
    }

    public synchronized long getTotalDownloadFileSize() {
        long result = 0;
        for (BackgroundDownloader item : downloaderList) {
            result += item.getTotalDownloadFileSize();
        }
        return result;
    }

    public synchronized long getTotalDownloadedFileSize() {
        long result = 0;
        for (BackgroundDownloader item : downloaderList) {
            result += item.getTotalDownloadedFileSize();
        }
        return result;
    }

    /**
     * Null input is ignored. The first error creates a fresh record marked for retry; each later
     * error overwrites only the fields it carries with content, e.g. an error with URLs but no
     * headers keeps the headers from an earlier error.
     */
    protected synchronized void setErrorData(final BackgroundDownloadData downloadData) {
        if(null == downloadData) {
            return;
        }
        if (null == this.errorData) {
            this.errorData = new BackgroundDownloadData();
            this.errorData.setRetry(true);
        }
        this.errorData.mergeData(downloadData);
    }

    protected synchronized BackgroundDownloadData getErrorData() {
        return errorData;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    /**
     * Only downloaders registered at the time of the call get the new limit; downloaders added
     * later are not affected.
     */
    public void setBackgroundDownloadMaxConnectionSize(final int downloadConnectionSize){
        for (BackgroundDownloader item : downloaderList) {
            item.setBackgroundDownloadMaxConnectionSize(downloadConnectionSize);
        }
    }
}
