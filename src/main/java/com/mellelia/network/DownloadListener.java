package com.mellelia.network;

/**
 * Implemented by the game: the steps of one download, by task id.
 */
public interface DownloadListener {
    /** The request is about to be sent. */
    void notifySendDelegate(String taskId);

    /** A response with content (200 or 206) arrived. */
    void notifyReceiveDelegate(String taskId);

    /** The file now holds downloadedFileSize bytes. */
    void notifyProgressDelegate(String taskId, long downloadedFileSize);
}
