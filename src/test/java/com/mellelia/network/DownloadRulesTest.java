/*
 * Pins the download rules the plug-in's jobs rely on, each against a fresh MockWebServer and the
 * launched game's files directory. It covers whether a file on disk is resumed or fetched again,
 * how the header string becomes request headers, how BackgroundDownloadController merges error
 * reports and ranks a cancel over an error, how failed attempts step through the timeout lists,
 * and how PostJson.ERROR_CODE maps transport exceptions to codes. UnityBridge.initialize runs
 * before every test. The controller is a singleton, so the tests that drive it check that
 * finishDownload clears what they set.
 */
package com.mellelia.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.AndroidHost.waitFor;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import testing.AndroidHost;

/** The rules the plug-in's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server. setUp starts it and
     * tearDown shuts it down, and queued responses and request counts never carry over.
     */
    private final MockWebServer server = new MockWebServer();
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Launching the game gives a real files directory under Robolectric, and every path these
        // tests write lives in it.
        dir = AndroidHost.launchGame().get().getFilesDir();
        UnityBridge.initialize();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aFileAsLongAsExpectedOrLongerIsDownloadedAgainFromTheStart() throws Exception {
        // There are 18 bytes on disk against an expected size of 3. A file already at least as
        // long as expected is not resumed, so no Range header goes out, and the 3-byte body
        // replaces the old content instead of being appended.
        File file = new File(dir, "full.bin");
        Files.write(file.toPath(), "old-content-longer".getBytes());
        server.enqueue(new MockResponse().setBody("new"));

        // The returned size is the file's final length, 3 here, the length of the body written.
        long size = Download.getInstance().download(UnityBridgeTest.QUIET, "r1", server.url("/f").toString(), "", file.getPath(), 3, new OkHttpClient());

        assertNull(server.takeRequest().getHeader("Range"));
        assertEquals(3, size);
        assertEquals("new", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void theHeaderStringIsSplitIntoLinesAtTheirFirstColonAndLinesWithoutOneAreSkipped() throws Exception {
        server.enqueue(new MockResponse().setBody("x"));

        // Lines are split at their first colon only, so "X-Two: a:b" keeps "a:b" as its value. "no
        // colon here" has nothing to split at and is dropped instead of being sent as a header
        // name.
        Download.getInstance().download(UnityBridgeTest.QUIET, "r2", server.url("/h").toString(),
                "X-One:1\nno colon here\nX-Two: a:b", new File(dir, "h").getPath(), 1, new OkHttpClient());

        RecordedRequest request = server.takeRequest();
        assertEquals("1", request.getHeader("X-One"));
        assertEquals("a:b", request.getHeader("X-Two"));
        assertNull(request.getHeader("no colon here"));
    }

    /** What the controller reported. */
    static class Outcome implements BackgroundDownloadListener {
        /**
         * Set by whichever callback fires. The array fields are filled only by onError, so they
         * stay null after a complete or a cancel.
         */
        String outcome;
        String[] urls;
        int maxConnection;
        String tempDir;
        String[] assetPacks;

        @Override public void onComplete(long time) { outcome = "complete"; }
        @Override public void onCancel() { outcome = "cancel"; }
        @Override public void onError(String[] urlList, String[] headerList, String[] filePathList, long[] sizes,
                                      int[] timeoutList, int[] readWriteTimeoutList, int maxConnection,
                                      String tempDirPath, String[] assetPackNames) {
            outcome = "error";
            urls = urlList;
            this.maxConnection = maxConnection;
            tempDir = tempDirPath;
            assetPacks = assetPackNames;
        }
    }

    /**
     * Builds an error report holding only a URL list, a connection limit and a temp path. A null
     * url gives an empty list, which is how the tests express a report with no URLs.
     */
    private static BackgroundDownloadData failed(String url, int maxConnection, String tempDir) {
        BackgroundDownloadData data = new BackgroundDownloadData();
        data.setUrlList(url == null ? new String[0] : new String[] {url});
        data.setMaxConnection(maxConnection);
        data.setTempDirPath(tempDir);
        return data;
    }

    @Test
    public void errorReportsMergeIntoOneRetryRecordWhoseEmptyFieldsKeepEarlierValues() {
        BackgroundDownloadController controller = BackgroundDownloadController.getInstance();
        Outcome listener = new Outcome();
        controller.setListener(listener);

        controller.setErrorData(failed("http://a", 4, "/tmp/a"));
        controller.setErrorData(failed(null, 0, ""));
        controller.setErrorData(failed("http://b", 0, null));
        assertTrue(controller.getErrorData().isRetry());

        // finishDownload hands the merged record to onError and then drops it, leaving the
        // singleton with no error data.
        controller.finishDownload();
        assertEquals("error", listener.outcome);
        assertArrayEquals(new String[] {"http://b"}, listener.urls);
        assertEquals(4, listener.maxConnection);
        assertEquals("/tmp/a", listener.tempDir);
        assertArrayEquals(new String[0], listener.assetPacks);
        assertNull(controller.getErrorData());
    }

    @Test
    public void aCancelOutranksAnError() {
        BackgroundDownloadController controller = BackgroundDownloadController.getInstance();
        Outcome listener = new Outcome();
        controller.setListener(listener);
        controller.setErrorData(failed("http://a", 1, "/tmp"));
        // An error and a cancel are both pending. finishDownload reports only onCancel and resets
        // the cancel flag.
        controller.setCanceled(true);

        controller.finishDownload();

        assertEquals("cancel", listener.outcome);
        assertFalse(controller.isCanceled());
    }

    @Test
    public void aSecondDownloaderStartsWithoutAListenerAndAnEmptyListEnds() {
        BackgroundDownloadController controller = BackgroundDownloadController.getInstance();
        // With no listener set, the downloaders must finish with nobody to tell; each signals its
        // end through its own callback instead.
        controller.setListener(null);
        AtomicInteger ended = new AtomicInteger();
        // A null url gives an empty URL list, so each BulkDownloader has nothing to fetch. Both
        // must still reach their end callback, counted up to 2.
        BackgroundDownloadData empty = failed(null, 1, new File(dir, "tmp").getPath());

        controller.startDownload(new BulkDownloader(empty, ended::incrementAndGet));
        controller.startDownload(new BulkDownloader(empty, ended::incrementAndGet));

        waitFor(() -> ended.get() == 2);
    }

    @Test
    public void aFileThatCannotBeMovedToItsPathIsAnError() throws Exception {
        // A plain file named "taken" stands where the target's parent folder would be. The 4
        // downloaded bytes cannot be moved to "taken/f", so the job must end in onError, not
        // complete.
        File notAFolder = new File(dir, "taken");
        Files.write(notAFolder.toPath(), new byte[0]);
        server.enqueue(new MockResponse().setBody("abcd"));
        Outcome listener = new Outcome();

        // Empty notification texts are enough here, since only the listener's outcome is checked.
        UnityBridge.initBackgroundDownload(listener, "", "", "");
        UnityBridge.backgroundDownloads(new String[] {server.url("/f").toString()}, new String[] {""},
                new String[] {new File(notAFolder, "f").getPath()}, new long[] {4}, new int[] {5000}, new int[] {5000},
                1, new File(dir, "tmp").getPath(), false);
        waitFor(() -> listener.outcome != null);

        assertEquals("error", listener.outcome);
    }

    @Test
    public void aFailedAttemptRetriesWithTheNextTimeoutOfThePhaseItStoppedIn() throws Exception {
        // "req": no answer, so each attempt stops once sent and walks the connect-timeout list (2).
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Outcome listener = new Outcome();
        UnityBridge.initBackgroundDownload(listener, "", "", "");
        // The request count equals the length of the connect-timeout list: once its last entry is
        // used, the job stops retrying and reports the error.
        UnityBridge.backgroundDownloads(new String[] {server.url("/req").toString()}, new String[] {""},
                new String[] {new File(dir, "req").getPath()}, new long[] {4}, new int[] {5000, 5000}, new int[] {300},
                1, new File(dir, "tmp").getPath(), false);
        waitFor(() -> listener.outcome != null);
        assertEquals("error", listener.outcome);
        assertEquals(2, server.getRequestCount());

        // "body": a stalled body, so each attempt stops while downloading and walks the read list (3).
        for (int i = 0; i < 3; i++) {
            // One byte every 5 seconds against 300 ms read timeouts makes each of the three
            // attempts stall in the body.
            server.enqueue(new MockResponse().setBody("abcd").throttleBody(1, 5, TimeUnit.SECONDS));
        }
        Outcome second = new Outcome();
        UnityBridge.initBackgroundDownload(second, "", "", "");
        UnityBridge.backgroundDownloads(new String[] {server.url("/body").toString()}, new String[] {""},
                new String[] {new File(dir, "body").getPath()}, new long[] {4}, new int[] {5000}, new int[] {300, 300, 300},
                1, new File(dir, "tmp").getPath(), false);
        waitFor(() -> second.outcome != null);
        assertEquals("error", second.outcome);
        // The request count spans both jobs on one server: 2 from the first plus 3 from the second
        // makes 5.
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void aPostTimeoutIsReportedAsATimeoutWithItsCode() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        UnityBridgeTest.Posted listener = new UnityBridgeTest.Posted();

        // The server never answers, so the post ends by timing out. The callback gets status 0, an
        // empty result, isTimeout true, isNetworkError false and the code "1001" as its message.
        UnityBridge.postJson(listener, "p", server.url("/t").toString(), new byte[0], "", 0, 1);
        waitFor(() -> !listener.calls.isEmpty());

        assertArrayEquals(new Object[] {"p", 0, "", true, false, "1001"}, listener.calls.get(0));
    }

    @Test
    public void eachTransportFailureMapsToItsErrorCode() {
        assertEquals("1003", PostJson.ERROR_CODE.getErrorCode(new UnknownHostException()).getErrorMessage());
        assertEquals("1006", PostJson.ERROR_CODE.getErrorCode(new InterruptedIOException()).getErrorMessage());
        // For a plain IOException the message decides: "Canceled" maps to 1002, and any other
        // message maps to 1100.
        assertEquals("1002", PostJson.ERROR_CODE.getErrorCode(new IOException("Canceled")).getErrorMessage());
        assertEquals("1100", PostJson.ERROR_CODE.getErrorCode(new IOException("reset")).getErrorMessage());
        // SocketTimeoutException extends InterruptedIOException, yet it is classed as a timeout
        // instead of taking 1006. The mapping therefore has to test the narrower type first.
        PostJson.ERROR_CODE timeout = PostJson.ERROR_CODE.getErrorCode(new SocketTimeoutException());
        assertTrue(timeout.isTimeoutError());
        assertFalse(timeout.isNetworkError());
        // A canceled call counts as a network error, while a timeout does not.
        assertTrue(PostJson.ERROR_CODE.getErrorCode(new IOException("Canceled")).isNetworkError());
    }
}
