package com.yx.extend;

import android.os.Environment;

/**
 * Settings shared by the plug-in's classes.
 */
public class YxCons
{
	//log folder, set by init; empty until then
	public static String logPath = "";
	/**
	 * Read once when the class loads; STR_PAY_PATH is built from it then, so changing this later
	 * doesn't move STR_PAY_PATH.
	 */
	public static String STR_SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
	public static boolean isOnDebug = false;
	public static String STR_PROJ_NAME = "";
	//pay server
	public static String baseUrl = "";
	//folder of GameUtil's pay record file, ending in a separator
	public static String STR_PAY_PATH = STR_SDCARD_PATH + "/pay/";

	public static class NativeConst
	{
		//init's keys, and the game's receiver object and method that the speech replies go to
		public static final String NATIVE_TO_UNITY_OBJ = "Global";
		public static final String NATIVE_TO_UNITY_METHOD = "NativeCallBack";
	}
}
