// Stands in for the andframe library class UpdateCancelListener: told when the user declines an update or the download fails.
package com.selmelia.andframe.bigapple.utils.update;

public interface UpdateCancelListener {
    void updateCancel(CancelEvent cancelEvent);
}
