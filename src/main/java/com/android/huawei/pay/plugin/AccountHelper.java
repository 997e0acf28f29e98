/*
 * Fetches an account access token through a plugin framework using reflection only, so no
 * compile-time link to the account SDK interface is needed. hasOpenSDK checks that the interface
 * loads and exposes getDefaultUserInfo. getDefaultAccessToken first calls initMicroKernel, which
 * starts the framework, loads the plugin when no service is registered and caches the first
 * service object. It then invokes getDefaultUserInfo on that object and reads the token from the
 * returned map. Every failure path yields false or null instead of throwing.
 */
package com.android.huawei.pay.plugin;

import android.content.Context;
import android.util.Log;

import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class AccountHelper {
    private static final String TAG = AccountHelper.class.getSimpleName();
    private static final String HWID_PLUS_NAME = "hwIDOpenSDK";
    Context mContext;
    /**
     * Service object taken from the plugin framework; set by initMicroKernel and kept for later
     * calls on this instance.
     */
    Object hwIDOpenSDKInstance;

    public AccountHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns true only when the interface class loads and one of its public methods is named
     * getDefaultUserInfo; a class that can't be found lands in the catch and yields false.
     */
    public static boolean hasOpenSDK() {
        Method[] sdkMethods;
        boolean result = false;
        Class<?> sdkInterface = null;
        try {
            sdkInterface = Class.forName("com.huawei.hwid.openapi.out.microkernel.IHwIDOpenSDK");
            sdkMethods = sdkInterface.getMethods();
            for (int i = 0; i < sdkMethods.length; i++) {
                PayLog.e(TAG, "method1s[i].getName()  " + sdkMethods[i].getName());

                if (sdkMethods[i].getName().equals("getDefaultUserInfo")) {
                    result = true;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the framework supplies no service, when the interface or method is absent,
     * or when the call throws or returns null.
     */
    public String getDefaultAccessToken() {
        String AT = null;
        Method[] sdkMethods;
        if (!initMicroKernel()) {
            return AT;
        }
        if (hwIDOpenSDKInstance == null) {
            return AT;
        }
        Class<?> sdkInterface = null;
        try {
            sdkInterface = Class.forName("com.huawei.hwid.openapi.out.microkernel.IHwIDOpenSDK");
            sdkMethods = sdkInterface.getMethods();
            for (int i = 0; i < sdkMethods.length; i++) {
                PayLog.e(TAG, "methods[i].getName()  " + sdkMethods[i].getName());

                // The interface match only gates the lookup; the method actually invoked is found
                // by name on the service object's own class and is called with no arguments.
                if (sdkMethods[i].getName().equals("getDefaultUserInfo")) {
                    Method[] methods = hwIDOpenSDKInstance.getClass().getMethods();
                    for (int idx = 0; idx < methods.length; idx++) {
                        PayLog.e(TAG, "methods[idx].getName()  " + methods[idx].getName());
                        if (methods[idx].getName().equals("getDefaultUserInfo")) {
                            Object accountInfo = null;
                            try {
                                accountInfo = methods[idx].invoke(hwIDOpenSDKInstance);
                                if (accountInfo != null) {
                                    @SuppressWarnings("unchecked")
                                    HashMap<String, String> userInfo = (HashMap<String, String>) accountInfo;
                                    if (userInfo != null) {
                                        // The token is read under accesstoken; the caller stores
                                        // it in the pay info under
                                        // PayResultParameters.accessToken.
                                        AT = userInfo.get("accesstoken");
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Stops scanning the interface after the first getDefaultUserInfo match,
                    // whether or not a token was found.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return AT;
    }

    /**
     * Starts the framework and asks for services under hwIDOpenSDK; if there are none, it loads
     * that plugin and asks once more. Returns true whenever a service object is held.
     * hwIDOpenSDKInstance is not cleared first, so an object from an earlier call still counts.
     */
    private boolean initMicroKernel() {
        try {
            MicroKernelFramework microKernelFramework = MicroKernelFramework.getInstance(mContext);
            microKernelFramework.start();

            List<Object> hwAuthServs = microKernelFramework.getService(HWID_PLUS_NAME);

            if (hwAuthServs != null) {
                Log.d(TAG, "get " + HWID_PLUS_NAME + " services size:" + hwAuthServs.size());
            } else {
                Log.d(TAG, "get empty " + HWID_PLUS_NAME + " services");
            }

            if (hwAuthServs == null || hwAuthServs.size() == 0) {
                Log.d(TAG, "begin to load " + HWID_PLUS_NAME);
                microKernelFramework.loadPlugin(HWID_PLUS_NAME);
                hwAuthServs = microKernelFramework.getService(HWID_PLUS_NAME);
            }

            if (hwAuthServs != null && !hwAuthServs.isEmpty()) {
                hwIDOpenSDKInstance = hwAuthServs.get(0);
            }
            if (hwIDOpenSDKInstance != null) {
                return true;
            } else {
                Log.e(TAG, "no " + HWID_PLUS_NAME + " find!!");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return false;
        }
    }
}
