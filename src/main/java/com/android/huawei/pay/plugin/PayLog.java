/*
 * Error-level logging gated by one static flag; the instance setter changes it for every caller.
 */
package com.android.huawei.pay.plugin;

import android.util.Log;

public class PayLog {
	private static boolean showlog = true;
	public void setShowlog(boolean showlog) {
		PayLog.showlog = showlog;
	}
	
	public static void e(String tag, String msg) {
		if (showlog) {
			Log.e(tag, msg);
		}
	}

}
