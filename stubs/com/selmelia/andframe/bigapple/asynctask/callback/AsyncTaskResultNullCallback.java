// Stands in for the andframe library class AsyncTaskResultNullCallback: called on the main thread when a task returns no result.
package com.selmelia.andframe.bigapple.asynctask.callback;

public interface AsyncTaskResultNullCallback {
    void resultNullCallback();
}
