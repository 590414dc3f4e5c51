/*
 * Base for the app's asynchronous requests: doHttpRequest checks for a network first and only then
 * calls the subclass's onHttpRequest, so subclasses write just the request itself.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.util.ContextUtils;

/**
 * 应用内异步任务的基类：没有网络时不发请求，返回null(走AsyncTaskResultNullCallback)
 */
public abstract class MAbstractTask<T> extends AbstractTask<T> {

    public MAbstractTask(Context context) {
        super(context);
    }

    public MAbstractTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<T> doHttpRequest(Object... params) {
        // Without a network, onHttpRequest is never called and null is handed back in place of a
        // Result.
        if (!ContextUtils.hasNetwork(context)) {
            return null;
        }
        return onHttpRequest(params);
    }

    /**
     * 在后台线程中执行的请求
     */
    protected abstract Result<T> onHttpRequest(Object... params);
}
