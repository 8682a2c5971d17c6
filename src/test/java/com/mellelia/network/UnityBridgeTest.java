/*
 * Drives every plug-in job the way the game does, through UnityBridge's static calls, against a
 * MockWebServer and a launched UnityPlayerActivity under Robolectric. Posted and Background record
 * what the game's listeners hear, and QUIET is a no-op progress listener that DownloadRulesTest
 * also uses. The post and single-file download tests call the bridge directly. The background
 * tests go through start(), which builds parallel URL, header and path lists and calls
 * initBackgroundDownload before backgroundDownloads. Files land in a "dl" folder that does not
 * exist yet, and waitFor polls until a listener records its outcome.
 */
package com.mellelia.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AndroidHost.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import testing.AndroidHost;

/** Each job of the plug-in, called as Unity calls it: through UnityBridge. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Kept so tests can pause and resume the activity, which decides whether a result notice is
     * shown.
     */
    private ActivityController<UnityPlayerActivity> game;
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.start();
        game = AndroidHost.launchGame();
        app = (Application) game.get().getApplicationContext();
        // Not created here. Downloads must make their own parent folders, and the connection-limit
        // test checks this with assertFalse(dir.exists()).
        dir = new File(app.getFilesDir(), "dl");
        UnityBridge.initialize();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** What the game's PostJsonListener heard. */
    static class Posted implements PostJsonListener {
        /**
         * One array per callback, in the order taskId, statusCode, result text, isTimeout,
         * isNetworkError, errorMessage, so tests can compare whole calls with assertArrayEquals.
         */
        final List<Object[]> calls = new ArrayList<>();
        /**
         * The thread the last callback ran on, compared with the main looper's thread.
         */
        Thread thread;

        @Override
        public void postJsonCallback(String taskId, int statusCode, PostJson.ResultData resultData,
                                     boolean isTimeout, boolean isNetworkError, String errorMessage) {
            thread = Thread.currentThread();
            calls.add(new Object[] {taskId, statusCode, new String(resultData.result, StandardCharsets.UTF_8),
                    isTimeout, isNetworkError, errorMessage});
        }
    }

    /** What the game's BackgroundDownloadListener heard. */
    static class Background implements BackgroundDownloadListener {
        /**
         * These fields are written on download threads and polled from the test thread, hence
         * volatile. Each callback sets outcome last, so the other fields are filled by the time a
         * poll sees it.
         */
        volatile String outcome;
        volatile long completedAt;
        volatile String[] failedUrls;
        volatile String[] failedPaths;
        volatile long[] failedSizes;
        volatile int[] timeouts;
        volatile String tempDir;

        @Override public void onComplete(long time) { completedAt = time; outcome = "complete"; }
        @Override public void onCancel() { outcome = "cancel"; }
        @Override public void onError(String[] urlList, String[] headerList, String[] filePathList, long[] sizes,
                                      int[] timeoutList, int[] readWriteTimeoutList, int maxConnection,
                                      String tempDirPath, String[] assetPackNames) {
            failedUrls = urlList;
            failedPaths = filePathList;
            failedSizes = sizes;
            timeouts = timeoutList;
            tempDir = tempDirPath;
            outcome = "error";
        }
    }

    /**
     * Ignores send, receive and progress events, for tests that only check the returned size or
     * the file.
     */
    static final DownloadListener QUIET = new DownloadListener() {
        @Override public void notifySendDelegate(String taskId) {}
        @Override public void notifyReceiveDelegate(String taskId) {}
        @Override public void notifyProgressDelegate(String taskId, long size) {}
    };

    @Test
    public void postJsonPostsTheBytesAsJsonAndAnswersOnThePostingLooper() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"ok\":true}"));
        Posted listener = new Posted();

        // The answer is 201, so errorMessage carries the status code as the text "201". The result
        // bytes are decoded as UTF-8 before comparing.
        UnityBridge.postJson(listener, "t1", server.url("/api").toString(), "{\"a\":1}".getBytes(), "", 0, 5);
        waitFor(() -> !listener.calls.isEmpty());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/json", request.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        // The answer is delivered on the main looper's thread, not the HTTP thread, so the game
        // hears it on the looper it posted from.
        assertEquals(Looper.getMainLooper().getThread(), listener.thread);
        assertArrayEquals(new Object[] {"t1", 201, "{\"ok\":true}", false, false, "201"}, listener.calls.get(0));
    }

    @Test
    public void cancelStopsAnInFlightPostAndTheListenerHearsOnce() throws Exception {
        // Headers are held back 5 seconds, so the call is still waiting when cancel arrives.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(5, TimeUnit.SECONDS));
        Posted listener = new Posted();

        UnityBridge.postJson(listener, "t2", server.url("/slow").toString(), new byte[0], null, 0, 30);
        // takeRequest blocks until the request has reached the server, so the cancel hits a call
        // in flight instead of one not yet sent.
        server.takeRequest();
        UnityBridge.cancel("t2");
        waitFor(() -> !listener.calls.isEmpty());
        // The pause and the main-looper idle flush any second callback still queued, so a
        // duplicate would show up in the size check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.calls.size());
        // Only the first five fields are compared: status 0, empty result, not a timeout, a
        // network error. The message text is left unchecked.
        assertArrayEquals(new Object[] {"t2", 0, "", false, true}, Arrays.copyOf(listener.calls.get(0), 5));
    }

    @Test
    public void downloadWritesTheFileAndResumesAShorterPartialOne() throws Exception {
        File file = new File(dir, "a.bin");
        server.enqueue(new MockResponse().setBody("0123456789"));
        // Nothing is on disk yet, so the whole 10-byte body is written and 10 is returned.
        assertEquals(10, UnityBridge.download(QUIET, "d1", server.url("/a").toString(), file.getPath(), "", 5000, 10, 5000, 0));
        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath())));

        // Cutting the file to 4 bytes, below the expected 10, makes it resumable.
        Files.write(file.toPath(), "0123".getBytes());
        server.enqueue(new MockResponse().setResponseCode(206).setBody("456789"));
        // Consumes the first download's request, so the next takeRequest returns the resumed one.
        server.takeRequest();
        assertEquals(10, UnityBridge.download(QUIET, "d2", server.url("/a").toString(), file.getPath(), "", 5000, 10, 5000, 0));
        // The Range starts at the 4 bytes already on disk, and the 206 body "456789" is appended:
        // 4 + 6 = 10.
        assertEquals("bytes=4-", server.takeRequest().getHeader("Range"));
        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath())));

        // A server that ignores the Range header sends the whole file, which replaces the part.
        Files.write(file.toPath(), "0123".getBytes());
        server.enqueue(new MockResponse().setBody("0123456789"));
        // Status 200 with the full body means the 4-byte part is overwritten, giving 10 bytes
        // instead of 14.
        assertEquals(10, UnityBridge.download(QUIET, "d3", server.url("/a").toString(), file.getPath(), "", 5000, 10, 5000, 0));
        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void getCurrentFileSizeReportsTheBytesSoFarOfARunningDownload() throws Exception {
        File file = new File(dir, "slow.bin");
        // 40,000 bytes sent 8,192 at a time every 100 ms take five chunks, about half a second.
        // That gives the 20 ms polls time to catch a partial size.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[40_000])).throttleBody(8_192, 100, TimeUnit.MILLISECONDS));
        List<Long> seen = new ArrayList<>();
        Thread download = new Thread(() ->
                UnityBridge.download(QUIET, "d3", server.url("/slow").toString(), file.getPath(), "", 5000, 40_000, 5000, 0));
        download.start();
        while (download.isAlive()) {
            seen.add(UnityBridge.getCurrentFileSize(file.getPath()));
            Thread.sleep(20);
        }
        // At least one poll saw a size strictly between empty and complete.
        assertTrue(seen.stream().anyMatch(size -> size > 0 && size < 40_000));
        // Once the download has returned, getCurrentFileSize reports 0 for the path, even though
        // the finished file holds all 40,000 bytes.
        assertEquals(0, UnityBridge.getCurrentFileSize(file.getPath()));
        assertEquals(40_000, file.length());
    }

    private void enqueueFiles(String... bodies) {
        for (String body : bodies) {
            // Two bytes every 100 ms keeps each transfer running long enough to be observed or
            // canceled; a 20-byte body takes about a second.
            server.enqueue(new MockResponse().setBody(body).throttleBody(2, 100, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Every file gets the same X-Game header, which the connection-limit dispatcher asserts, and a
     * path under dir named after it. The single-entry timeout lists serve any number of files.
     */
    private void start(Background listener, String[] names, long[] sizes, int maxConnection, boolean retry) {
        String[] urls = new String[names.length];
        String[] paths = new String[names.length];
        String[] headers = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            urls[i] = server.url("/" + names[i]).toString();
            paths[i] = new File(dir, names[i]).getPath();
            headers[i] = "X-Game: captain";
        }
        UnityBridge.initBackgroundDownload(listener, "Downloading", "Download complete", "Download failed");
        UnityBridge.backgroundDownloads(urls, headers, paths, sizes, new int[] {5000}, new int[] {5000},
                maxConnection, new File(dir, "tmp").getPath(), retry);
    }

    @Test
    public void backgroundDownloadsRunThroughWorkManagerWithinTheConnectionLimitAndComplete() throws Exception {
        // Each response waits for a permit, so the test sees which requests are out at once.
        Semaphore gate = new Semaphore(0);
        AtomicInteger arrived = new AtomicInteger();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                assertEquals("captain", request.getHeader("X-Game"));
                arrived.incrementAndGet();
                gate.acquire();
                // The body is the path name repeated 8 times, so "/c" gives "cccccccc", matching
                // the 8-byte size given for each file.
                return new MockResponse().setBody(request.getPath().substring(1).repeat(8));
            }
        });
        Background listener = new Background();
        long before = System.currentTimeMillis() / 1000;
        assertFalse(dir.exists());

        // A fresh install: the temp folder doesn't exist yet when four transfers answer at once.
        start(listener, new String[] {"a", "b", "c", "d", "e", "f"}, new long[] {8, 8, 8, 8, 8, 8}, 4, false);
        // Six files with a limit of 4: four requests arrive and block on the gate, and the 300 ms
        // pause confirms no fifth is sent.
        waitFor(() -> arrived.get() == 4);
        Thread.sleep(300);
        assertEquals(4, arrived.get());
        // Counts cover all queued files: 6 files of 8 bytes each make 48.
        assertEquals(6, UnityBridge.getDownloadCount());
        assertEquals(48, UnityBridge.getTotalDownloadFileSize());

        // The limit drops to 1 while four are out, so releasing those four lets only one more
        // start.
        UnityBridge.setBackgroundDownloadMaxConnectionSize(1);
        gate.release(4);
        waitFor(() -> arrived.get() == 5);
        Thread.sleep(300);
        assertEquals(5, arrived.get());
        // The four released transfers are done, 4 × 8 = 32 bytes.
        assertEquals(4, UnityBridge.getDownloadedFileCount());
        assertEquals(32, UnityBridge.getTotalDownloadedFileSize());

        // The foreground service is started with the ongoing "Downloading" notice in its intent
        // extras.
        Intent foreground = shadowOf(app).getNextStartedService();
        Notification ongoing = foreground.getParcelableExtra("KEY_NOTIFICATION");
        assertEquals("Downloading", ongoing.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Two permits cover the fifth request, already waiting, and the sixth, which starts only
        // after it.
        gate.release(2);
        waitFor(() -> listener.outcome != null);
        assertEquals("complete", listener.outcome);
        // onComplete's time is in whole seconds, bounded by the clock before start and the clock
        // now.
        assertTrue(listener.completedAt >= before && listener.completedAt <= System.currentTimeMillis() / 1000);
        assertEquals("cccccccc", new String(Files.readAllBytes(new File(dir, "c").toPath())));
    }

    @Test
    public void aFailedFileComesBackAloneInOnErrorAndARetryWithItsListsResumesIt() throws Exception {
        // With a limit of 1, "a" takes the first response and "b" the second, which breaks off
        // part-way through its 8 expected bytes.
        server.enqueue(new MockResponse().setBody("aaaa"));
        server.enqueue(new MockResponse().setBody("bbb").setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Background listener = new Background();

        start(listener, new String[] {"a", "b"}, new long[] {4, 8}, 1, false);
        waitFor(() -> listener.outcome != null);

        assertEquals("error", listener.outcome);
        // Only the failed file comes back, with its own URL, path, size and timeout, ready to pass
        // straight into a retry.
        assertArrayEquals(new String[] {server.url("/b").toString()}, listener.failedUrls);
        assertArrayEquals(new String[] {new File(dir, "b").getPath()}, listener.failedPaths);
        assertArrayEquals(new long[] {8}, listener.failedSizes);
        assertArrayEquals(new int[] {5000}, listener.timeouts);
        assertTrue(new File(dir, "a").exists());
        // The completed file is in place, while the broken one was never moved to its path.
        assertFalse(new File(dir, "b").exists());

        // Whatever bytes of "b" arrived before the break remain as the single file in the temp
        // folder.
        long partial = new File(listener.tempDir).listFiles()[0].length();
        // The retry answer supplies only the missing tail. For example, with 2 bytes kept, the
        // body is the last 6 "b"s.
        server.enqueue(new MockResponse().setResponseCode(206).setBody("bbbbbbbb".substring((int) partial)));
        Background retry = new Background();
        UnityBridge.initBackgroundDownload(retry, "Downloading", "Download complete", "Download failed");
        // The reported lists and temp folder go back in with retry true, so the partial file is
        // resumed instead of restarted.
        UnityBridge.backgroundDownloads(listener.failedUrls, new String[] {""}, listener.failedPaths, listener.failedSizes,
                listener.timeouts, listener.timeouts, 1, listener.tempDir, true);
        waitFor(() -> retry.outcome != null);

        assertEquals("complete", retry.outcome);
        // Skips the first run's two requests; the third one belongs to the retry.
        server.takeRequest();
        server.takeRequest();
        // A Range from the kept length is expected when bytes were kept, and no Range otherwise.
        assertEquals(partial > 0 ? "bytes=" + partial + "-" : null, server.takeRequest().getHeader("Range"));
        assertEquals("bbbbbbbb", new String(Files.readAllBytes(new File(dir, "b").toPath())));
    }

    @Test
    public void cancelBackgroundDownloadsEndsInOnCancel() throws Exception {
        enqueueFiles("aaaaaaaaaaaaaaaaaaaa", "bbbb");
        Background listener = new Background();

        // The 20-byte first file takes about a second at 2 bytes per 100 ms. Under a limit of 1,
        // the cancel lands while it is still running.
        start(listener, new String[] {"a", "b"}, new long[] {20, 4}, 1, false);
        waitFor(() -> UnityBridge.getTotalDownloadedFileSize() > 0);
        UnityBridge.cancelBackgroundDownloads();
        waitFor(() -> listener.outcome != null);

        assertEquals("cancel", listener.outcome);
        // A single request means "b" never started.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void theResultIsNotifiedOnlyWhileTheAppIsInTheBackground() throws Exception {
        // An app without meta-data: the notices fall back to the app's icon.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id of the result notice, looked up on the manager after each run.
        int resultId = BackgroundDownloadNotification.getInstance().getCompletedNotificationId();

        enqueueFiles("aaaa");
        Background inFront = new Background();
        // The activity is still resumed, so the job completes without posting a result notice.
        start(inFront, new String[] {"a"}, new long[] {4}, 1, false);
        waitFor(() -> inFront.outcome != null);
        assertNull(shadowOf(manager).getNotification(resultId));

        enqueueFiles("bbbb");
        Background behind = new Background();
        start(behind, new String[] {"b"}, new long[] {4}, 1, false);
        // The 4-byte body takes about 200 ms at this rate, so pausing now puts the app in the
        // background when the result arrives.
        game.pause();
        waitFor(() -> behind.outcome != null);
        assertEquals("Download complete",
                shadowOf(manager).getNotification(resultId).extras.getString(Notification.EXTRA_TEXT));
        // With no meta-data, the notice's small icon is the application's own icon.
        assertEquals(app.getApplicationInfo().icon, shadowOf(manager).getNotification(resultId).getSmallIcon().getResId());

        // Returning to the foreground removes the result notice.
        game.resume();
        assertNull(shadowOf(manager).getNotification(resultId));
    }

    @Test
    public void filesOfOneNameInTwoFoldersEachGetTheirOwnContent() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Each body is its path name repeated and throttled, so the two transfers, allowed
                // together by the limit of 2, overlap.
                return new MockResponse().setBody(request.getPath().substring(1).repeat(8)).throttleBody(2, 100, TimeUnit.MILLISECONDS);
            }
        });
        Background listener = new Background();
        File one = new File(dir, "one/x.bin");
        File two = new File(dir, "two/x.bin");

        UnityBridge.initBackgroundDownload(listener, "Downloading", "Download complete", "Download failed");
        // Two targets share the name x.bin in different folders and one temp folder. Each must end
        // with its own body, so the transfers' temporary data must not collide.
        UnityBridge.backgroundDownloads(new String[] {server.url("/a").toString(), server.url("/b").toString()},
                new String[] {"", ""}, new String[] {one.getPath(), two.getPath()}, new long[] {8, 8}, new int[] {5000},
                new int[] {5000}, 2, new File(dir, "tmp").getPath(), false);
        waitFor(() -> listener.outcome != null);

        assertEquals("complete", listener.outcome);
        assertEquals("aaaaaaaa", new String(Files.readAllBytes(one.toPath())));
        assertEquals("bbbbbbbb", new String(Files.readAllBytes(two.toPath())));
    }

    @Test
    public void getAssetPackLocationsGivesAnEmptyList() {
        // Any pack names give an empty list.
        assertEquals(Arrays.asList(), UnityBridge.getAssetPackLocations(new String[] {"pack"}));
    }
}
