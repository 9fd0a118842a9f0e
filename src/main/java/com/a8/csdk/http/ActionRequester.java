/*
 * Posts a JSON string body to a URL through the shared HttpRequestManager queue and passes the
 * outcome to the caller's HttpCallback, which may be null. If the first attempt fails and its URL
 * contains one of two known host:port pairs, the same path and body are posted once more to the
 * other pair, and that second result is forwarded. Any other failing URL is reported at once. The
 * field request holds only a retry request; each new send cancels whatever it still holds.
 */
package com.a8.csdk.http;

import android.content.Context;

import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;

/**
 * API service
 * 
 * 
 */
public final class ActionRequester {

    private Request<String> request;
    private static ActionRequester instance;

    private ActionRequester() {

    }

    /**
     * Synchronized lazy creation, so threads racing on first use still share one instance.
     */
    public static synchronized ActionRequester getInstance() {
        if (null == ActionRequester.instance) {
            ActionRequester.instance = new ActionRequester();
        }
        return ActionRequester.instance;
    }

    /**
     * Send action request; on failure retries once on the other of the two main hosts
     * 
     * @param context context
     * @param params request body to be sent
     * @param url request url
     * @param listener listener for receiving data from remote server
     */
    public final void sendRequest(final Context context, final String params, final String url, final HttpCallback<String> listener) {
        // Only a retry is ever stored in the field, and it is cleared soon after being enqueued,
        // so this usually finds nothing to cancel.
        if (null != this.request) {
            this.request.cancel(true);
        }

        // Kept as a local, so the field never refers to the first attempt and that attempt is
        // never cancelled here.
        final Request<String> request = HttpRequestManager.createPostRequest(url, params, "");

        // Every request from this class is queued with what = 1, which comes back unchanged in the
        // listener's callbacks.
        HttpRequestManager.getInstance().enqueue(1, request, new HttpCallback<String>() {

            @Override
            public final void onSucceed(int what, Response<String> response) {
                if (null != listener) {
                    listener.onSucceed(what, response);
                }
                ActionRequester.this.request = null;
            }
            
            @Override
            public final void onFailed(int what, String Url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // The retry's own callbacks only forward and never retry, so there are at most two
                // attempts; for example, a failed post to the cdn host on port 8088 is re-posted
                // once to the api host on the same port and path.
                if (url.contains("cdn.sdk-host.example:8088")) {
                    ActionRequester.this.request = HttpRequestManager.createPostRequest(url.replace("cdn.sdk-host.example:8088", "api.sdk-host.example:8088"), params, "");
                    HttpRequestManager.getInstance().enqueue(1, ActionRequester.this.request, new HttpCallback<String>() {

                        @Override
                        public final void onSucceed(int what, Response<String> response) {
                            if (null != listener) {
                                listener.onSucceed(what, response);
                            }

                        }

                        @Override
                        public final void onFailed(int what, String Url, Object tag, Exception exception, int responseCode, long networkMillis) {
                            if (null != listener) {
                                listener.onFailed(what, Url, tag, exception, responseCode, networkMillis);
                            }

                        }
                    });
                } else if (url.contains("api.sdk-host.example:8088")) {
                    ActionRequester.this.request = HttpRequestManager.createPostRequest(url.replace("api.sdk-host.example:8088", "cdn.sdk-host.example:8088"), params, "");
                    HttpRequestManager.getInstance().enqueue(1, ActionRequester.this.request, new HttpCallback<String>() {

                        @Override
                        public final void onSucceed(int what, Response<String> response) {
                            if (null != listener) {
                                listener.onSucceed(what, response);
                            }

                        }

                        @Override
                        public final void onFailed(int what, String Url, Object tag, Exception exception, int responseCode, long networkMillis) {
                            if (null != listener) {
                                listener.onFailed(what, Url, tag, exception, responseCode, networkMillis);
                            }

                        }
                    });
                } else {
                    // No retry happens here; for example, the test and Hong Kong base URLs built
                    // in CsdkConstant match neither pattern.
                    if (null != listener) {
                        listener.onFailed(what, Url, tag, exception, responseCode, networkMillis);
                    }
                }
                // Runs right after a retry is enqueued, so the field is already null while that
                // retry is still pending.
                ActionRequester.this.request = null;
            }

        });

    }

    /**
     * Cancel request
     * 
     * @return true if cancel successfully, otherwise false
     */
    private boolean cancelRequest() {
        if (null != this.request) {
            this.request.cancel(true);
        }

        // Returns false when no request is held; otherwise it returns the library's cancelled flag
        // read after the cancel call.
        return null != this.request ? this.request.isCanceled() : false;
    }
}
