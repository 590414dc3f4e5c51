// Stands in for the andframe library class Types: value types kept by PreferenceModel.
package com.selmelia.andframe.bigapple.utils.sharepreference.helper;

public enum Types {
    STRING, INTEGER, BOOLEAN
}
