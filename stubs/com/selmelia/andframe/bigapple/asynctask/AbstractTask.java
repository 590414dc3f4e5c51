// Stands in for the andframe library class AbstractTask: an AsyncTask with an optional progress dialog and result callbacks.
package com.selmelia.andframe.bigapple.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

/**
 * doHttpRequest runs on the worker thread; the result goes to one callback on the main thread:
 * null to the result-null callback, a success to the success callback, anything else to the fail
 * callback. A callback that was not set is skipped.
 */
public abstract class AbstractTask<T> extends AsyncTask<Object, Integer, Result<T>> {

    protected Context context;

    // 默认显示进度框，此时context须为Activity
    private boolean isShowProgressDialog = true;
    private ProgressDialog progressDialog;

    private AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback;
    private AsyncTaskFailCallback<T> asyncTaskFailCallback;
    private AsyncTaskResultNullCallback asyncTaskResultNullCallback;

    public AbstractTask(Context context) {
        this.context = context;
    }

    public AbstractTask(Context context, boolean isShowProgressDialog) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
    }

    protected abstract Result<T> doHttpRequest(Object... params);

    @Override
    protected void onPreExecute() {
        if (isShowProgressDialog) {
            progressDialog = ProgressDialog.show(context, null, "正在处理，请稍候...", true, false);
        }
    }

    @Override
    protected Result<T> doInBackground(Object... params) {
        return doHttpRequest(params);
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result == null) {
            if (asyncTaskResultNullCallback != null) {
                asyncTaskResultNullCallback.resultNullCallback();
            }
        } else if (result.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(result);
            }
        } else if (asyncTaskFailCallback != null) {
            asyncTaskFailCallback.failCallback(result);
        }
    }

    public void setShowProgressDialog(boolean isShowProgressDialog) {
        this.isShowProgressDialog = isShowProgressDialog;
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback<T> asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public void setAsyncTaskResultNullCallback(AsyncTaskResultNullCallback asyncTaskResultNullCallback) {
        this.asyncTaskResultNullCallback = asyncTaskResultNullCallback;
    }
}
