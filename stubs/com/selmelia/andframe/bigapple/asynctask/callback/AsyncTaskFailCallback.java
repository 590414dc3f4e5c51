// Stands in for the andframe library class AsyncTaskFailCallback: called on the main thread with an unsuccessful result.
package com.selmelia.andframe.bigapple.asynctask.callback;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

public interface AsyncTaskFailCallback<T> {
    void failCallback(Result<T> result);
}
