// Stands in for the andframe library class AsyncTaskSuccessCallback: called on the main thread with a successful result.
package com.selmelia.andframe.bigapple.asynctask.callback;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

public interface AsyncTaskSuccessCallback<T> {
    void successCallback(Result<T> result);
}
