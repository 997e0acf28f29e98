// Stand-in for the pay service app (billing): it opens its pay screen with the order,
// then answers unpaid, with requestId, amount and userName taken from payInfo.
package com.huawei.android.hwpay.service;

import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PayServiceStandIn extends IHuaweiPayService.Stub {
    public static final String PAY_SCREEN = "com.huawei.android.hwpay.PayActivity";

    @Override
    public String pay(Map<String, Object> payInfo, IRemoteServiceCallback callback) throws RemoteException {
        Bundle order = new Bundle();
        for (Map.Entry<String, Object> entry : payInfo.entrySet()) {
            order.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        callback.startActivity("com.huawei.android.hwpay", PAY_SCREEN, Process.myPid(), order);
        try {
            return new JSONObject()
                    .put("returnCode", "30001")
                    .put("errMsg", "unpaid: this stand-in takes no payment")
                    .put("requestId", payInfo.get("requestId"))
                    .put("amount", payInfo.get("amount"))
                    .put("userName", payInfo.get("userName"))
                    .toString();
        } catch (JSONException e) {
            throw new RemoteException(e.toString());
        }
    }
}
