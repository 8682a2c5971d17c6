/*
 * Calls each UnityBridge entry point that a system property enables, one after another on the test
 * thread: a JSON post, a single download and a batch of background downloads. The shared done flag
 * is reset before each asynchronous call, set by that call's listener, and waited on. The single
 * download returns its result directly. The background batch is polled for file counts and byte
 * totals until a listener method reports completion, cancellation or an error.
 */
package com.mellelia.network;

import static org.robolectric.Shadows.shadowOf;
import static testing.AndroidHost.waitFor;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import testing.AndroidHost;

/**
 * Unity's part of the download/post plug-in, and no more: launches the app and its launcher
 * activity, implements the three listeners by printing each callback, and calls UnityBridge with
 * what the command line gives (-Dpost.url, -Ddownload.url with -Ddownload.size, -Dbackground.urls
 * with -Dbackground.sizes, comma-separated). Files land in the app's files dir.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {
    /**
     * volatile, so a write from a listener on any thread is seen by waitFor and the polling loop.
     */
    private volatile boolean done;

    @Test
    public void run() throws Exception {
        Context context = AndroidHost.launchGame().get();
        File dir = new File(context.getFilesDir(), "downloads");
        // initialize runs before every other UnityBridge call.
        UnityBridge.initialize();

        String postUrl = System.getProperty("post.url");
        if (postUrl != null) {
            done = false;
            // The callback decodes result.result as UTF-8 and is the only place done is set for
            // the post.
            UnityBridge.postJson((taskId, status, result, isTimeout, isNetworkError, message) -> {
                System.out.println("postJsonCallback " + taskId + " status=" + status + " body="
                        + new String(result.result, StandardCharsets.UTF_8) + " timeout=" + isTimeout
                        + " networkError=" + isNetworkError + " message=" + message);
                done = true;
            }, "post-1", postUrl, "{\"from\":\"unity\"}".getBytes(StandardCharsets.UTF_8), "", 0, 10);
            // Without this wait, the method could move on or end before the post's answer arrives.
            waitFor(() -> done);
        }

        String downloadUrl = System.getProperty("download.url");
        if (downloadUrl != null) {
            // The path is the downloads dir plus the URL's last segment, as name computes.
            String path = new File(dir, name(downloadUrl)).getPath();
            // download returns the size directly, so no flag is needed. Each progress callback
            // also prints the size that getCurrentFileSize reports for the same path.
            // download.size defaults to 0.
            long size = UnityBridge.download(new DownloadListener() {
                @Override public void notifySendDelegate(String taskId) { System.out.println("notifySendDelegate " + taskId); }
                @Override public void notifyReceiveDelegate(String taskId) { System.out.println("notifyReceiveDelegate " + taskId); }
                @Override public void notifyProgressDelegate(String taskId, long bytes) {
                    System.out.println("notifyProgressDelegate " + taskId + " " + bytes + " (getCurrentFileSize "
                            + UnityBridge.getCurrentFileSize(path) + ")");
                }
            }, "download-1", downloadUrl, path, "", 10000, Long.parseLong(System.getProperty("download.size", "0")), 10000, 0);
            System.out.println("download " + path + " -> " + size + " bytes");
        }

        String urls = System.getProperty("background.urls");
        if (urls != null) {
            String[] urlList = urls.split(",");
            String[] paths = new String[urlList.length];
            String[] headers = new String[urlList.length];
            // background.sizes must be set whenever background.urls is, with one number per URL. A
            // missing property throws NullPointerException at split, and a non-number throws
            // NumberFormatException.
            long[] sizes = Arrays.stream(System.getProperty("background.sizes").split(",")).mapToLong(Long::parseLong).toArray();
            for (int i = 0; i < urlList.length; i++) {
                paths[i] = new File(dir, name(urlList[i])).getPath();
                headers[i] = "";
            }
            done = false;
            // Any of the three listener methods sets done, which ends the polling loop below.
            UnityBridge.initBackgroundDownload(new BackgroundDownloadListener() {
                @Override public void onComplete(long time) { System.out.println("onComplete " + time); done = true; }
                @Override public void onCancel() { System.out.println("onCancel"); done = true; }
                @Override public void onError(String[] failedUrls, String[] headerList, String[] filePathList, long[] expected,
                                              int[] timeouts, int[] readWriteTimeouts, int maxConnection, String tempDir,
                                              String[] assetPackNames) {
                    System.out.println("onError " + Arrays.toString(failedUrls) + " " + Arrays.toString(expected));
                    done = true;
                }
            }, "Downloading", "Download complete", "Download failed");
            // The temp path is tmp under the downloads dir.
            UnityBridge.backgroundDownloads(urlList, headers, paths, sizes, new int[] {10000}, new int[] {10000}, 2,
                    new File(dir, "tmp").getPath(), false);
            // Each round prints counts and bytes, sleeps 200 ms, then idles the main looper so
            // anything posted there, the listener calls included, can run and set done.
            while (!done) {
                System.out.println("progress files " + UnityBridge.getDownloadedFileCount() + "/" + UnityBridge.getDownloadCount()
                        + " bytes " + UnityBridge.getTotalDownloadedFileSize() + "/" + UnityBridge.getTotalDownloadFileSize());
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Keeps the text after the last slash, so a/b/c.zip gives c.zip. With no slash, lastIndexOf
     * gives -1 and the whole string is kept.
     */
    private static String name(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
