/*
 * Supplies the default region id and app name, which subclasses replace by overriding the getters.
 */
package com.selmelia.wpchat.nbrrt.android.localization;

/**
 * 常用资源本地化
 *
 */
public class BasicResourse {
	
	protected String REGION_ID = "999999";
	protected String APP_NAME = "有问必答-学科答疑系统";
	
	/**
	 * 默认的regionId
	 * @return
	 */
	public String getRegionId(){
		return REGION_ID;
	}
	
	
	public String getAppName(){
		return APP_NAME;
	}
}
