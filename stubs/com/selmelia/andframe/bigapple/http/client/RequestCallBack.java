// Stands in for the andframe library class RequestCallBack: the outcome of a background HTTP request, delivered on the main thread.
package com.selmelia.andframe.bigapple.http.client;

public interface RequestCallBack<T> {
    void onSuccess(T result);

    /**
     * @param errorNo HTTP status, or 0 when no response arrived
     */
    void onFailure(Throwable t, int errorNo, String strMsg);
}
