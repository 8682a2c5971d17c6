/*
 * Runs single HTTP GET transfers into files through one shared instance. A file shorter than
 * expected is resumed with a Range request and appended to; a 200 answer or a fresh start rewrites
 * it instead. Send, receive and progress events go to a DownloadListener. Running transfers poll a
 * shared list of canceled task ids, which cancel fills and clearCancelTaskId empties. Each active
 * task's file is registered so getCurrentFileSize can report its length. Results are the file's
 * length on disk, or the resume offset when a cancel is seen before writing.
 */
package com.mellelia.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class Download {

    /**
     * Maps a task id to the file it is writing; an entry exists only while its request runs.
     */
    private final Map<String, File> mDownloadFileList = new ConcurrentHashMap<String, File>();
    /**
     * Null when nothing has been canceled. Readers copy the reference first because
     * clearCancelTaskId may reset it.
     */
    private volatile List<String> cancelTaskIdList = null;
    private final OkHttpClient httpClient = new OkHttpClient();

    private static Download instance = null;
    /** コンストラクタ */
    private Download() {}
    /** インスタンス取得 */
    static synchronized Download getInstance() {
        if (instance == null) {
            instance = new Download();
        }
        return instance;
    }

    /**
     * Builds a client with these timeouts, adding an HTTP proxy when an address is given, then
     * runs the main overload.
     */
    protected long download(
            final DownloadListener downloadListener,
            final String taskId,
            final String urlString,
            final String header,
            final String filePath,
            final String proxyAddress,
            final int proxyPort,
            final long expectedFileSize,
            final int timeout,
            final int readwriteTimeout) {

        OkHttpClient httpClient = getHttpClient(proxyAddress, proxyPort, timeout, readwriteTimeout);
        return download(downloadListener, taskId, urlString, header, filePath, expectedFileSize, httpClient);
    }

    /**
     * The caller compares the result with expectedFileSize. Partial data is left on disk for a
     * later resume.
     */
    protected long download(
            final DownloadListener downloadListener,
            final String taskId,
            final String urlString,
            final String header,
            final String filePath,
            final long expectedFileSize,
            final OkHttpClient httpClient) {

        final File destFile = new File(filePath);
        // Example with 1000 bytes expected: an existing 400-byte file resumes at 400 with Range
        // bytes=400-. A missing, empty, 1000-byte or larger file starts from 0.
        long currentDownloadSize = getActualFileSize(destFile, expectedFileSize);
        // A cancel seen here returns before any listener event or request.
        if (isCancel(taskId)) {
            return currentDownloadSize;
        }

        final Request request = getRequest(urlString, header, currentDownloadSize);

        mDownloadFileList.put(taskId, destFile);

        Response response = null;

        try {
            downloadListener.notifySendDelegate(taskId);
            response = httpClient.newCall(request).execute();
            // Other status codes write nothing and fall through to report the file's current
            // length.
            if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_PARTIAL) {

                downloadListener.notifyReceiveDelegate(taskId);

                if (isCancel(taskId)) {
                    return currentDownloadSize;
                }

                File parent = destFile.getAbsoluteFile().getParentFile();
                if (!parent.isDirectory()) {
                    // Another transfer may have made the folder meanwhile.
                    if (!parent.mkdirs() && !parent.isDirectory()) {
                        throw new FileNotFoundException();
                    }
                }
                boolean isAppend = true;
                // A server that ignores the Range header answers 200 with the whole file, which
                // then replaces the partial one.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    currentDownloadSize = 0;
                }
                // Starting from zero opens the file without append, which truncates older content.
                if (currentDownloadSize == 0) {
                    if (!destFile.exists() && !destFile.createNewFile()) {
                        throw new FileNotFoundException();
                    }
                    isAppend = false;
                }

                final ResponseBody body = response.body();
                if (body != null) {
                    InputStream is = null;
                    BufferedOutputStream bos = null;
                    try {
                        is = new BufferedInputStream(body.byteStream());
                        bos = new BufferedOutputStream(new FileOutputStream(destFile, isAppend));
                        int size = 8 * 1024;
                        byte[] buf = new byte[size];
                        int length;
                        // Cancel is checked per chunk. The chunk just read is dropped, and the
                        // bytes already written stay for a resume.
                        while ((length = is.read(buf)) != -1) {
                            if (isCancel(taskId)) {
                                break;
                            }
                            bos.write(buf, 0, length);
                            currentDownloadSize += length;
                            // Progress includes the resumed offset: resuming at 400 with an
                            // 8192-byte first chunk reports 8592.
                            downloadListener.notifyProgressDelegate(taskId, currentDownloadSize);
                        }
                        bos.flush();
                    } finally {
                        body.close();
                        if (bos != null) bos.close();
                        if (is != null) is.close();
                    }
                }
            }

        } catch (IOException e) {
            // IO failures, including timeouts, are logged and not rethrown, so the caller judges
            // success by size.
            Logger.e(e);
        } finally {
            if (response != null) response.close();
            // Removed in every outcome, so getCurrentFileSize stops reporting this file.
            mDownloadFileList.remove(taskId);
        }

        long fileSize = 0;
        if (destFile.exists()) {
            fileSize = destFile.length();
        }
        Logger.d("End of download filePath:%s fileSize:%d", filePath, fileSize);
        return fileSize;
    }

    /**
     * Compares File path forms among running transfers only, and returns 0 when none matches.
     */
    long getCurrentFileSize(final String filePath) {
        for (File file : mDownloadFileList.values()) {
            if (file.getPath().equals(new File(filePath).getPath()) && file.exists()) {
                return file.length();
            }
        }
        return 0;
    }

    private long getActualFileSize(final File destFile, final long expectedFileSize) {
        long actualFileSize = 0;
        if (destFile != null && destFile.exists()) {
            actualFileSize = destFile.length();
        }
        return actualFileSize > 0 && actualFileSize < expectedFileSize ? actualFileSize : 0;
    }

    private OkHttpClient getHttpClient(
            final String proxyAddress,
            final int proxyPort,
            final int timeout,
            final int readwriteTimeout) {

        // The write timeout reuses the read timeout.
        OkHttpClient.Builder builder = httpClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(readwriteTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(readwriteTimeout, TimeUnit.MILLISECONDS);

        if (proxyAddress != null && proxyAddress.length() > 0) {
            builder.proxy(new Proxy(
                    Proxy.Type.HTTP,
                    new InetSocketAddress(proxyAddress, proxyPort)
            ));
        }
        return builder.build();
    }

    /**
     * リクエスト取得
     */
    private Request getRequest(
            final String urlString,
            final String header,
            final long currentDownloadSize) {

        // The header string holds newline-separated lines, each split at its first colon, so
        // "A:1\nB: x" adds A as "1" and B as " x". Lines without a colon are skipped, and the
        // string must not be null.
        Request.Builder builder = new Request.Builder();
        builder.url(urlString);

        if (currentDownloadSize > 0) {
            builder.addHeader("Range", "bytes=" + currentDownloadSize + "-");
        }

        String[] headers = header.split("\n");
        for (String tmpHeader: headers) {
            int dlmPos = tmpHeader.indexOf(':');
            if (dlmPos >= 0) {
                final String field = tmpHeader.substring(0, dlmPos);
                final String contents = tmpHeader.substring(dlmPos + 1);
                builder.addHeader(field, contents);
            }
        }

        return builder.build();
    }

    /**
     * The list is created lazily and synchronized because worker threads read it while
     * downloading; creating and clearing it hold this object's lock.
     */
    protected synchronized void cancel(final List<String> taskIdList) {
        if (cancelTaskIdList == null) {
            cancelTaskIdList = Collections.synchronizedList(new ArrayList<String>());
        }
        // Ids stay until clearCancelTaskId, so every later call with one of them counts as
        // canceled.
        cancelTaskIdList.addAll(taskIdList);
    }

    private boolean isCancel(final String taskId) {
        // Local copy, so a concurrent clearCancelTaskId that sets the field to null cannot break
        // the check.
        final List<String> cancelTaskIdList = this.cancelTaskIdList;
        return (cancelTaskIdList != null && cancelTaskIdList.contains(taskId));
    }

    protected synchronized void clearCancelTaskId() {
        final List<String> cancelTaskIdList = this.cancelTaskIdList;
        if (cancelTaskIdList != null) {
            // Emptied before being dropped, so a reader still holding the old reference also sees
            // no ids.
            cancelTaskIdList.clear();
        }
        this.cancelTaskIdList = null;
    }
}
