// Stands in for the andframe library class AfterClearCacheListener: told when an image cache entry has been cleared.
package com.selmelia.andframe.bigapple.bitmap;

public interface AfterClearCacheListener {
    void afterClearCache(int type);
}
