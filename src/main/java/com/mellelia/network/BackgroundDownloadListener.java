/*
 * Callback interface with three outcomes. onError's array parameters hold one entry per failed
 * file, alongside the shared connection count and temp path.
 */
package com.mellelia.network;

/**
 * Implemented by the game: the one outcome of a background download. onError hands back the files
 * that failed, in the form backgroundDownloads takes, so that a retry resumes only those.
 */
public interface BackgroundDownloadListener {
    void onComplete(long completedUnixTime);

    void onCancel();

    void onError(String[] urlList, String[] headerList, String[] filePathList, long[] expectedFileSizeList,
                 int[] timeoutList, int[] readWriteTimeoutList, int maxConnection, String tempDirPath,
                 String[] assetPackNames);
}
