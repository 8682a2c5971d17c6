/*
 * Sends asynchronous HTTP POST requests with a JSON body through OkHttp and reports each result on
 * the thread whose Looper the singleton's Handler was bound to. postJson builds a client for each
 * request with the given timeouts and an optional HTTP proxy, stores the Call under its task ID
 * and enqueues it. PostJsonCallback turns the response or IOException into a status code, body
 * bytes, timeout and network-error flags and an error string via ERROR_CODE, posts them to the
 * listener, then drops the task ID. cancel uses the same task map, so a request can be cancelled
 * only until its callback runs.
 */
package com.mellelia.network;

import android.os.Handler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;

import okio.BufferedSink;

class PostJson {
    private static PostJson sInstance = null;

    /**
     * Maps each task ID to its in-flight Call. postJson writes it, and cancel and both callback
     * paths remove from it; the callbacks run on OkHttp threads, hence the concurrent map. A
     * repeated task ID replaces the earlier Call, so cancel then reaches only the newest one.
     */
    private final Map<String, Call> mRequestList = new ConcurrentHashMap<>();
    /**
     * Base client; each request derives its own client from it with newBuilder, so per-request
     * timeouts and proxy do not change this one.
     */
    private final OkHttpClient mHttpClient = new OkHttpClient();
    private final Handler mHandler;

    /**
     * getCodeString turns the number into text, e.g. TIMEOUT gives "1001". getErrorCode never
     * returns NOT_ERROR.
     */
    protected enum ERROR_CODE {
        NOT_ERROR(0),
        TIMEOUT(1001),
        CANCEL(1002),
        UNKNOWN_HOST(1003),
        PROTOCOL(1004),
        CONNECTION_SHUTDOWN(1005),
        INTERRUPTED(1006),
        EOF(1007),
        STREAM_RESET(1008),
        CONNECTION_FAILED(1009),
        OTHER(1100);

        final private int mCode;

        ERROR_CODE(int code) {
            mCode = code;
        }

        String getErrorMessage() {
            return getCodeString();
        }

        String getCodeString() {
            return String.valueOf(mCode);
        }

        boolean isTimeoutError() {
            return this == TIMEOUT;
        }

        /**
         * Every code except NOT_ERROR and TIMEOUT counts as a network error, CANCEL and OTHER
         * included.
         */
        boolean isNetworkError() {
            return !(this == NOT_ERROR || this == TIMEOUT);
        }

        /**
         * Order matters: SocketTimeoutException is a subclass of InterruptedIOException, so it
         * must be tested before INTERRUPTED. The "Canceled" message check runs only when no type
         * matched. msg is read from e itself, because the constants are shared between threads.
         */
        static ERROR_CODE getErrorCode(IOException e) {
            ERROR_CODE errorCode = OTHER;
            String msg = e.getMessage();

            if (e instanceof SocketTimeoutException) {
                errorCode = TIMEOUT;
            } else if (e instanceof UnknownHostException) {
                errorCode = UNKNOWN_HOST;
            } else if (e instanceof ProtocolException) {
                errorCode = PROTOCOL;
            } else if (e instanceof ConnectionShutdownException) {
                errorCode = CONNECTION_SHUTDOWN;
            } else if (e instanceof InterruptedIOException) {
                errorCode = INTERRUPTED;
            } else if (e instanceof EOFException) {
                errorCode = EOF;
            } else if (e instanceof StreamResetException) {
                errorCode = STREAM_RESET;
            } else if (e instanceof ConnectException) {
                errorCode = CONNECTION_FAILED;
            } else if (msg != null && msg.equals("Canceled")) {
                errorCode = CANCEL;
            }
            return errorCode;
        }
    }

    /**
     * Holds the response body bytes; both callbacks always pass an array, which is empty on
     * failure or when there is no body.
     */
    static class ResultData {
        byte[] result;

        private ResultData(byte[] result) {
            this.result = result;
        }
    }

    class PostJsonCallback implements Callback {
        private final String taskId;
        private final PostJsonListener listener;
        private boolean isTimeout = false;
        private String errorMessage;
        private boolean isNetworkError = false;
        private int statusCode = 0;

        PostJsonCallback(String taskId, PostJsonListener listener) {
            this.taskId = taskId;
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A failure has no HTTP status, so 0 marks it; e.g. a SocketTimeoutException gives
            // statusCode 0, isTimeout true, isNetworkError false and errorMessage "1001".
            statusCode = 0;
            ERROR_CODE errorCode = ERROR_CODE.getErrorCode(e);
            isTimeout = errorCode.isTimeoutError();
            isNetworkError = errorCode.isNetworkError();
            errorMessage = errorCode.getErrorMessage();
            ResultData resultData = new ResultData(new byte[0]);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.postJsonCallback(taskId, statusCode, resultData, isTimeout, isNetworkError, errorMessage);
                }
            });
            // Removal comes after the post, so the entry lives until the result is queued; a later
            // cancel for this task finds nothing to cancel.
            removeRequestList(taskId);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Any HTTP status, 404 or 500 included, counts as success here: the flags stay false
            // and errorMessage is the status as text, e.g. "404".
            statusCode = response.code();
            isTimeout = false;
            isNetworkError = false;
            errorMessage = String.valueOf(statusCode);
            byte[] response_data = new byte[0];

            try {
                ResponseBody rb = response.body();
                if(rb != null) {
                    // bytes() reads the whole body into memory and closes it.
                    response_data = rb.bytes();
                }
            } catch (IOException e) {
                // If reading the body fails, the status code is kept, but the flags and message
                // come from the IOException and the data stays empty.
                ERROR_CODE errorCode = ERROR_CODE.getErrorCode(e);
                isTimeout = errorCode.isTimeoutError();
                isNetworkError = errorCode.isNetworkError();
                errorMessage = errorCode.getErrorMessage();
            }

            final ResultData resultData = new ResultData(response_data);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.postJsonCallback(taskId, statusCode, resultData, isTimeout, isNetworkError, errorMessage);
                }
            });
            removeRequestList(taskId);
        }
    }

    private PostJson() {
        // new Handler() binds to the Looper of the calling thread, so the first getInstance call
        // must come from a thread with a Looper or it throws; every listener callback then runs on
        // that thread.
        mHandler = new Handler();
    }

    static synchronized PostJson getInstance() {
        if(sInstance == null) {
            sInstance = new PostJson();
        }
        return sInstance;
    }

    void postJson(PostJsonListener listener, final String taskId, final String url,
                  final byte[] data, final String proxyHost, final int proxyPort, final int timeoutSec)
    {
        // The same timeout applies to connect, read and write; OkHttp treats 0 as no timeout.
        OkHttpClient.Builder okHttpClientBuilder = mHttpClient.newBuilder()
                .connectTimeout(timeoutSec, TimeUnit.SECONDS)
                .readTimeout(timeoutSec, TimeUnit.SECONDS)
                .writeTimeout(timeoutSec, TimeUnit.SECONDS);

        // プロキシ設定
        if(proxyHost != null && proxyHost.length() > 0) {
            // Only a non-empty host turns on the HTTP proxy; otherwise proxyPort is ignored.
            okHttpClientBuilder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        }
        final OkHttpClient okHttpClient = okHttpClientBuilder.build();

        // RequestBodyの準備
        RequestBody requestBody = createJsonRequestBody(MediaType.parse("application/json"), data, 0, data.length);

        // Requestの準備
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // リクエストの実行（キューイング）
        final Call call = okHttpClient.newCall(request);
        // The Call is stored before enqueue so that a cancel made right after postJson returns can
        // find it.
        mRequestList.put(taskId, call);
        call.enqueue(new PostJsonCallback(taskId, listener));
    }

    // RequestBodyの作成
    public static RequestBody createJsonRequestBody(final MediaType contentType, final byte[] content, final int offset, final int byteCount) {
        // contentLength returns byteCount, so exactly that slice of content is sent; the array is
        // captured, not copied, and is read only when writeTo runs.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return byteCount;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(content, offset, byteCount);
            }

            @Override
            public boolean isOneShot() {
                // Returning true tells OkHttp the body may be written only once.
                return true;
            }
        };
    }

    /**
     * Cancelling a call makes OkHttp deliver an IOException to onFailure, which still posts a
     * result to the listener. An unknown or finished task ID leads only to the remove.
     */
    void cancel(String taskId) {
        Call call = mRequestList.get(taskId);
        if(call != null && !call.isCanceled()){
            call.cancel();
        }
        removeRequestList(taskId);
    }

    private void removeRequestList(String taskId){
        mRequestList.remove(taskId);
    }
}
