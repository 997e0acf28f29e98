/*
 * Receives a payment's answer as a map of result fields, such as returnCode.
 */
package com.android.huawei.pay.plugin;

import java.util.Map;

public interface IPayHandler {
    void onFinish(Map<String, String> payResp);
}
