/*
 * Localization for the Nbrrt edition. Both getters are overridden to return this class's own
 * region id and app name.
 */
package com.selmelia.wpchat.nbrrt.android.localization.impl;

import com.selmelia.wpchat.nbrrt.android.localization.BasicResourse;

public class Nbrrt extends BasicResourse {

	private String REGION_ID = "330200";
	private String APP_NAME = "有问必答";
	
	@Override
	public String getRegionId() {
		return REGION_ID;
	}

	@Override
	public String getAppName() {
		return APP_NAME;
	}
}
