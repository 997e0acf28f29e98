/*
 * Starts a payment from an Activity; the tests expect the answer to reach the handler as a message
 * carrying the given what.
 */
package com.android.huawei.pay.plugin;

import android.app.Activity;
import android.os.Handler;

import java.util.Map;

public interface IHuaweiPay {
    boolean startPay(Activity activity, Map<String, Object> payInfo, Handler handler, int what);
}
