/*
 * Uploads a byte array over HTTP through the shared client base, and lets callers cancel the
 * upload or poll its progress by a telegram key. execute wraps the bytes in a one-shot
 * ProgressRequestBody, builds the request and client, and starts the call with UploadCallback
 * under a new ClientData. The callback reports failure, a response error or completion to the
 * listener and then removes the ClientData, so later cancel or progress calls for that telegram
 * find nothing. getCurrentBytes reads the byte counter from the body of the stored call's request.
 */
package com.mellelia.jackpot.network.client;

import com.mellelia.jackpot.network.NetworkListener;
import com.mellelia.jackpot.network.body.request.ProgressRequestBody;
import com.mellelia.jackpot.network.client.data.ClientData;
import com.mellelia.jackpot.network.client.data.ResultData;

import java.io.IOException;
import java.util.zip.DataFormatException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadClient extends ClientBase {

    private class UploadCallback implements Callback {

        /**
         * Key that identifies this upload in the ClientData store and in listener notifications.
         */
        private String telegram;
        private NetworkListener listener;

        UploadCallback(String telegram, NetworkListener listener) {
            this.telegram = telegram;
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            notifyError(listener, telegram, call, e);
            removeClientData(telegram);
        }

        @Override
        public void onResponse(Call call, Response response) {
            byte[] resultBytes;
            try {
                // If reading the result fails, the listener gets the response and the exception
                // message instead of a ResultData.
                resultBytes = getResultBytes(response);
            } catch (IOException | DataFormatException e) {
                String errorMsg = e.getMessage();
                notifyErrorWithResponse(listener, telegram, response, errorMsg);
                removeClientData(telegram);
                return;
            }
            ResultData resultData = new ResultData(resultBytes);
            notifyComplete(listener, telegram, response, resultData);
            removeClientData(telegram);
        }
    }

    @Override
    public void cancel(String telegram) {
        if(existsClientData(telegram)) {
            ClientData clientData = getClientData(telegram);
            if(clientData!=null && clientData.getRequestCall()!=null) {
                clientData.getRequestCall().cancel();
            }
        }
        // Runs even when nothing is stored, so cancelling an unknown or finished telegram only
        // clears its entry.
        removeClientData(telegram);
    }

    @Override
    public long getCurrentBytes(String telegram) {
        // Stays -1 when the telegram is not registered, has no call, or its request body is not a
        // ProgressRequestBody.
        long currentBytes = -1;

        if(existsClientData(telegram)) {
            ClientData clientData = getClientData(telegram);
            Call call = clientData != null ? clientData.getRequestCall() : null;
            // Only the stored call's own request is checked, because the counter lives on the body
            // object that OkHttp writes.
            if(call!=null && call.request()!=null && call.request().body() instanceof ProgressRequestBody) {

                ProgressRequestBody progressRequestBody = (ProgressRequestBody) call.request().body();
                if( progressRequestBody != null ) {
                    currentBytes = progressRequestBody.getBytesWritten();
                }
            }
        }

        return currentBytes;
    }

    @Override
    Callback getCallback(String telegram, NetworkListener listener, String protoName) {
        return new UploadCallback(telegram, listener);
    }

    public void execute(NetworkListener listener, String telegram, String urlPath, String requestMethod,
                        String contentType, String protoName, String serverName, int timeoutMs, int socketRecvBufSize,
                        byte[] bytes) {

        ClientData clientData = new ClientData(telegram, listener);
        try {
            MediaType mediaType = MediaType.parse(contentType);
            // isOneShot true tells OkHttp this body may be written once, so it is not replayed on
            // a retry or redirect.
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(
                    RequestBody.create(bytes, mediaType)) {

                @Override
                public boolean isOneShot() {
                    return true;
                }
            };

            Request request = getRequest(requestMethod, urlPath, progressRequestBody, protoName);
            OkHttpClient client = getHttpClient(serverName, timeoutMs, socketRecvBufSize);
            // clientData is created before the try, so it already exists if any setup step here
            // throws.
            call(client, request, getCallback(telegram, listener), clientData);

        } catch (Exception e) {
            // Setup failures carry only the exception message, since no response exists yet.
            notifyError(listener, telegram, e.getMessage());
            removeClientData(telegram);
        }
    }
}
