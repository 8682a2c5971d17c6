/*
 * Base for a download job run by the controller: start marks the job in progress, runs
 * pre-process, download and post-process in that order on the calling thread, then clears the flag
 * and reports to the controller's finishDownload. Subclasses supply the steps, cancellation and
 * the progress counts and sizes.
 */
package com.mellelia.network;

abstract class BackgroundDownloader {
    /** ダウンロード中フラグ */
    private boolean inProgress = false;
    /** ダウンロードキャンセルフラグ */
    private boolean isCanceled = false;
    /** リトライフラグ */
    private boolean isRetry = false;
    /** 該当インスタンスのバックグランドダウンロードデータ */
    private final BackgroundDownloadData downloadData;

    public BackgroundDownloader(final BackgroundDownloadData downloadData) {
        this.downloadData = downloadData;
    }

    protected void start(){
        setInProgress(true);
        preProcess();
        download();
        postProcess();
        finished();
    }

    protected void finished() {
        // The flag must be cleared before finishDownload, which does nothing while any downloader
        // still reports progress.
        setInProgress(false);

        BackgroundDownloadController.getInstance().finishDownload();
    }

    /**
     * Clears the progress flag without reporting to the controller.
     */
    protected void canceled() {
        setInProgress(false);
    }

    public abstract void preProcess();

    protected abstract boolean download();

    public abstract void postProcess();

    public abstract void cancelDownload();

    public abstract int getDownloadCount();

    public abstract int getDownloadedFileCount();

    public abstract long getTotalDownloadFileSize();

    public abstract long getTotalDownloadedFileSize();

    public abstract void setBackgroundDownloadMaxConnectionSize(int downloadConnectionSize);

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    public BackgroundDownloadData getBackgroundDownloadData(){
        return this.downloadData;
    }
}
