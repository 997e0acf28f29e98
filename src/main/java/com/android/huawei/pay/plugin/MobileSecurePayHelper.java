/*
 * Runs one payment by binding to a remote pay service and delivering its JSON result to the
 * caller. startPay records the activity, pay info and result target. dealService then runs the
 * install check through HuaweiPayInstall, adds an access token and calls topay. topay binds the
 * service if needed and starts a worker thread that waits on lock until onServiceConnected stores
 * the binder, calls pay, unbinds and posts the result as a toback message. pluginHandler then
 * routes the result to the caller's Handler or, parsed into a map, to an IPayHandler. isPaying
 * stops a second payment from starting while one is in flight.
 */
package com.android.huawei.pay.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.huawei.pay.install.HuaweiPayInstall;
import com.android.huawei.pay.install.HuaweiPayUtil;
import com.huawei.android.hwpay.service.IHuaweiPayService;
import com.huawei.android.hwpay.service.IRemoteServiceCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileSecurePayHelper implements IHuaweiPay {

    static final String TAG = "MobileSecurePayHelper";
    // first init with null value;
    Activity mContext = null;
    /**
     * Monitor shared by onServiceConnected and the worker thread; notify on it wakes a thread
     * blocked in lock.wait.
     */
    private Integer lock = 1;
    /**
     * Set in topay; cleared on bind failure, disconnect, pay completion or pay error.
     */
    private volatile boolean isPaying = false;
    private volatile IHuaweiPayService huaweiPayService;

    private Handler preHandler;
    /**
     * Message code chosen by the caller; result messages sent to preHandler carry it as what.
     */
    private int what;

    private Map<String, Object> payInfo;
    private static final int sdk_version = 1;
    /**
     * Message codes for pluginHandler: toPay starts the payment, and toback carries a result
     * string to dealResult. Both are also handed to detectMobile_sp.
     */
    private static final int toPay = 2;
    private static final int toback = 3;

    /**
     * Adds the account token to payInfo only when the account SDK is present and returns a
     * non-empty token; otherwise payInfo is left unchanged.
     */
    private void getDefaultAT() {
        if (payInfo == null) return;
        // 1.collect user accessToken
        if (AccountHelper.hasOpenSDK()) {
            AccountHelper accountHelper = new AccountHelper(mContext);
            String AT = accountHelper.getDefaultAccessToken();
            PayLog.e(TAG, " AT " + (TextUtils.isEmpty(AT) ? "empty" : "obtained"));
            if (!TextUtils.isEmpty(AT)) {
                payInfo.put(PayResultParameters.accessToken, AT);
            }
        }
    }

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "onServiceConnected 1");
            synchronized (lock) {
                // The assignment and notify share lock with the worker's null check, so a
                // connection that arrives before the worker waits is seen by that check rather
                // than lost.
                huaweiPayService = IHuaweiPayService.Stub.asInterface(service);
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PayLog.e(TAG, "onServiceDisconnected ");
            // Clearing isPaying lets a new payment start after the service drops.
            huaweiPayService = null;
            isPaying = false;
        }
    };

    /**
     * The no-argument Handler uses the Looper of the thread that constructs this object, so
     * results posted from the worker thread are handled there.
     */
    private final Handler pluginHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage  handleMessage");
            String result = null;
            switch (msg.what) {
                case toPay:
                    topay();
                    break;
                case toback:
                    if (msg.obj == null) {
                        // topay posts toback with no obj when bindService fails; that case is
                        // reported as a fixed error JSON.
                        result = "{\"returnCode\":\"30000\",\"errMsg\":\" not install huaweipay plugin.\"}";
                    } else {
                        result = (String) msg.obj;
                    }
                    dealResult(result);
                    break;
            }
        }
    };

    /**
     * Returns false without doing anything if a payment is already running. With no cached
     * service, it binds by the interface's action name restricted to the pay package; if
     * bindService returns false, it resets isPaying and reports a null result through toback.
     * Otherwise the worker thread does the rest, and the method returns the current isPaying flag.
     */
    private boolean topay() {
        if (isPaying) return false;
        isPaying = true;
        if (huaweiPayService == null) {
            Intent inte = new Intent(IHuaweiPayService.class.getName());
            inte.setPackage(HuaweiPayUtil.PackageName);
            ComponentName name = inte.getComponent();
            String packageNames = inte.getPackage();
            PayLog.e(TAG, "inte name " + name + " name " + packageNames + " inte " + inte.getAction());
            if (!mContext.getApplicationContext().bindService(inte, conn, Context.BIND_AUTO_CREATE)) {
                isPaying = false;
                pluginHandler.sendEmptyMessage(toback);
                return false;
            }
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String strRet = null;
                try {
                    synchronized (lock) {
                        // huaweiPayService is still null while onServiceConnected
                        // has not been triggered yet
                        if (huaweiPayService == null) {
                            lock.wait();// waiting for Binding onServiceConnected
                        }
                    }
                    // The returned string is the result JSON passed on as msg.obj; mCallback lets
                    // the service start activities in the meantime.
                    strRet = huaweiPayService.pay(payInfo, mCallback);
                    isPaying = false;
                    // After a completed pay, the binding and cached service are dropped so the
                    // next payment binds afresh.
                    mContext.getApplicationContext().unbindService(conn);
                    huaweiPayService = null;
                    mContext = null;
                    PayLog.e(TAG, "After Pay: " + strRet + " isPaying " + isPaying + " huaweiPayService "
                            + huaweiPayService + " mContext" + mContext);
                } catch (Exception e) {
                    // On failure, the binding is released best-effort and the exception text
                    // becomes errMsg in an error JSON; a failing unbind is only logged.
                    e.printStackTrace();
                    isPaying = false;
                    try {
                        mContext.getApplicationContext().unbindService(conn);
                    } catch (Exception unbindError) {
                        unbindError.printStackTrace();
                    }
                    huaweiPayService = null;
                    strRet = "{\"returnCode\":\"30099\",\"errMsg\":\"" + e.toString() + "\"}";
                }
                // Both outcomes reach pluginHandler, which runs dealResult on its own thread.
                Message msg = pluginHandler.obtainMessage(toback);
                msg.obj = strRet;
                pluginHandler.sendMessage(msg);
            }
        })).start();
        return isPaying;
    }

    /**
     * Returns false when detectMobile_sp reports the pay package missing; that check is handed
     * pluginHandler and both message codes. Otherwise it adds the token and starts paying.
     */
    private boolean dealService() {
        HuaweiPayInstall mspHelper = new HuaweiPayInstall(mContext);
        boolean isMobile_spExist = mspHelper.detectMobile_sp(pluginHandler, toPay, toback);
        if (!isMobile_spExist) return false;
        PayLog.e(TAG, "enter startPay() payInfo = " + payInfo.toString()
                + ", is in paying " + isPaying + " huaweiPayService " + huaweiPayService);
        getDefaultAT();
        return topay();
    }

    private IPayHandler prePayHandler;

    /**
     * Copies known fields from the result JSON into a map, using null for fields that are absent
     * or JSON null; {"returnCode":"0","orderID":"A1"} gives returnCode 0, orderID A1 and the rest
     * null. If returnCode is missing or the text is not JSON, the map holds only returnCode set to
     * -1. The map always goes to prePayHandler.
     */
    private void analysisResult(String payResult) {
        Map<String, String> resultMap = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(payResult);
            resultMap.put(PayResultParameters.returnCode, jsonObject.getString(PayResultParameters.returnCode));
            resultMap.put(PayResultParameters.userName, (!jsonObject.isNull(PayResultParameters.userName)) ? jsonObject
                    .getString(PayResultParameters.userName) : null);
            resultMap.put(PayResultParameters.errMsg, (!jsonObject.isNull(PayResultParameters.errMsg)) ? jsonObject
                    .getString(PayResultParameters.errMsg) : null);
            resultMap.put(PayResultParameters.amount, (!jsonObject.isNull(PayResultParameters.amount)) ? jsonObject
                    .getString(PayResultParameters.amount) : null);
            resultMap.put(PayResultParameters.sign, (!jsonObject.isNull(PayResultParameters.sign)) ? jsonObject
                    .getString(PayResultParameters.sign) : null);
            resultMap.put(PayResultParameters.orderID, (!jsonObject.isNull(PayResultParameters.orderID)) ? jsonObject
                    .getString(PayResultParameters.orderID) : null);
            resultMap.put(PayResultParameters.requestId, (!jsonObject
                    .isNull(PayResultParameters.requestId)) ? jsonObject
                    .getString(PayResultParameters.requestId) : null);
            resultMap.put(PayResultParameters.time, (!jsonObject.isNull(PayResultParameters.time)) ? jsonObject
                    .getString(PayResultParameters.time) : null);

        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put(PayResultParameters.returnCode, "-1");
        }
        prePayHandler.onFinish(resultMap);
    }

    /**
     * Sends the raw JSON string to the caller's Handler when one was given; otherwise it is parsed
     * for the IPayHandler. With neither set, the result is dropped.
     */
    private void dealResult(String result) {
        if (preHandler != null) {
            Message msg = preHandler.obtainMessage(what);
            msg.obj = result;
            preHandler.sendMessage(msg);
        } else if (prePayHandler != null) {
            analysisResult(result);
        }
    }

    /**
     * Handler variant: the result JSON string arrives as msg.obj of a message with the given what
     * on handler. Returns false when the install check fails, a payment is already running or
     * binding fails.
     */
    @Override
    public boolean startPay(Activity activity, Map<String, Object> payInfo, Handler handler, int what) {

        mContext = activity;
        preHandler = handler;
        this.what = what;
        this.payInfo = payInfo;
        return dealService();
    }

    /**
     * Lets the remote service open an activity: it starts packageName/className with ACTION_MAIN
     * and the given extras, using an empty Bundle when none is sent.
     */
    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
        public void startActivity(String packageName, String className, int iCallingPid, Bundle req)
                throws RemoteException {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            if (req == null) {
                req = new Bundle();
            }
            try {
                intent.putExtras(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setClassName(packageName, className);
            mContext.startActivity(intent);
        }
    };

    /**
     * Callback variant: clearing preHandler makes dealResult parse the result and pass the map to
     * payHandler.onFinish.
     */
    public boolean startPay(Activity activity,
                            Map<String, Object> payInfo, IPayHandler payHandler) {

        mContext = activity;
        preHandler = null;
        prePayHandler = payHandler;
        this.payInfo = payInfo;
        return dealService();
    }
}
