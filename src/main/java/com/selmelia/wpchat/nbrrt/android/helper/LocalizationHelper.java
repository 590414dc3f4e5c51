/*
 * Picks the localization resource once at class load, by reflectively instantiating the class in
 * the localization.impl package named by the configured custom edition. It then serves that
 * resource's region id and app name. An edition with no matching class falls back to Common.
 */
package com.selmelia.wpchat.nbrrt.android.helper;

import android.util.Log;

import com.selmelia.wpchat.nbrrt.android.localization.BasicResourse;
import com.selmelia.wpchat.nbrrt.android.localization.impl.Common;

/**
 * 本地化类
 * 
 */
public abstract class LocalizationHelper {
	
	private static BasicResourse localRourse = null;
	
	static{
		String className = ApplicationConfigHelper.getCustomEdition();
		Class<? extends BasicResourse> localClass ;
		try{
			// The cast is unchecked. For example, edition "Test3" loads impl.Test3, which reports
			// region "test3".
			localClass = (Class<? extends BasicResourse>) Class.forName("com.selmelia.wpchat.nbrrt.android.localization.impl." + className);
			Log.i(LocalizationHelper.class.getName(), "本地资源类为：com.selmelia.wpchat.nbrrt.android.localization.impl." + className);
		}catch (ClassNotFoundException e) {
			Log.i("LocalizationHelper", className + " not founded, use Jxhl as default");
			localClass = Common.class;
		}
		try {
			// This needs an accessible no-argument constructor. If instantiation fails the error
			// is only logged and localRourse stays null.
			localRourse = localClass.newInstance();
		} catch (Exception e) {    
			Log.e("LocalizationHelper", "", e);  
		} 
	}
	
	private LocalizationHelper(){
		
	}
	
	public static String getRegionId(){
		return localRourse.getRegionId();
	}
	
	public static String getAppName(){
		return localRourse.getAppName();
	}
}
