/*
 * Reads the nbrrt.dandelion.website option through a fresh SysOptionDao.
 */
package com.selmelia.wpchat.nbrrt.android.model;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.db.SysOptionDao;

public abstract class SysOptionModel {

    /**
     * 蒲公英网址
     */
    public static String getDandelionWebsite() {
        SysOptionDao sysOptionDaoAdapter = new SysOptionDao();
        String value = sysOptionDaoAdapter.getValue("nbrrt.dandelion.website");
        // Empty values are normalized to "", so callers never get null.
        if (Validators.isEmpty(value)) {
            value = "";
        }
        return value;
    }
}
