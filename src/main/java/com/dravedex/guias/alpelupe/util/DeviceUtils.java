/*
 * Reads device details: package info for an installed package, brand and model from Build, and a
 * device id taken from the secure ANDROID_ID setting, with the serial number and a fixed value as
 * fallbacks.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtils
{
	public static PackageInfo getPackageInfo(Context context, String packageName)
	{
    	// Returns the package info, or null if the package is not installed
    	PackageInfo packageInfo = null;
		 PackageManager packageManager = context.getPackageManager();
		 try
		 {
			 // GET_ACTIVITIES also fills the activities array of the returned info.
			 packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		 }
		 catch (PackageManager.NameNotFoundException e) 
		 {
		 }
		 return packageInfo;
	}
	
	public static String getBrand()
	{
		return android.os.Build.BRAND;
	}
	
	public static String getModel()
	{
		return android.os.Build.MODEL;
	}
	
	public static String getDeviceId(Context context)
	{
		// Treated as an invalid id when read from settings, and also returned as the last-resort
		// value.
		final String BOGUS_DEVICE_ID = "000000000000000";
		
		 String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		 
		 // Fall back to the serial number when the id is missing or bogus
		 if (deviceId == null || deviceId.equals(BOGUS_DEVICE_ID) == true)
		 {

		     // Build.SERIAL equals Build.UNKNOWN when no serial is available; then deviceId stays
		     // null or the bogus value.
		     if(!Build.SERIAL.equals(Build.UNKNOWN) )
		     {
		    	 // The prefix marks ids that came from the serial number rather than from
		    	 // ANDROID_ID.
		    	 deviceId = "BS_SS" + Build.SERIAL;
		     }
		 }

		 // Covers the case where both sources failed, so the method never returns null or an empty
		 // string.
		 if (TextUtils.isEmpty(deviceId) == true)
		 {
		     deviceId = BOGUS_DEVICE_ID;
		 }
		 
		 return deviceId;
	}
}
