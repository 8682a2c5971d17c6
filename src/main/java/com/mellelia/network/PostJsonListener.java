/*
 * Single-method callback that receives a request's task id, status code and result data, the
 * timeout and network-error flags, and an error message.
 */
package com.mellelia.network;

/**
 * Implemented by the game: the one answer to a postJson, on the thread that first posted.
 * resultData.result holds the response body.
 */
public interface PostJsonListener {
    void postJsonCallback(String taskId, int statusCode, PostJson.ResultData resultData,
                          boolean isTimeout, boolean isNetworkError, String errorMessage);
}
