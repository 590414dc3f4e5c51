/*
 * Copies a String collection into a new array sized to the collection.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import java.util.Collection;

public abstract class ArrayUtils {

    public static String[] toArray(Collection<String> collection) {
        return collection.toArray(new String[collection.size()]);
    }

}
