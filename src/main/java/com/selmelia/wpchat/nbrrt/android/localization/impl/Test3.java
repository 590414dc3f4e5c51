/*
 * Keeps the default app name but reports the fixed region id "test3".
 */
package com.selmelia.wpchat.nbrrt.android.localization.impl;

import com.selmelia.wpchat.nbrrt.android.localization.BasicResourse;

public class Test3 extends BasicResourse{

	@Override
	public String getRegionId() {
		return "test3";
	}
}
