/*
 * Checks whether the pay app named by HuaweiPayUtil.PackageName is installed by asking the
 * PackageManager for its package info; when it is missing, it logs this and sends the toBack
 * message to the handler before returning false, so the caller hears of the failure.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.android.huawei.pay.plugin.PayLog;

public class HuaweiPayInstall {
    public static final String TAG = HuaweiPayInstall.class.getSimpleName();
    private Context mContext;

    public HuaweiPayInstall(Context mContext) {
        this.mContext = mContext;
    }

    public boolean detectMobile_sp(Handler handler, int toPay, int toBack) {
        try {
            mContext.getPackageManager().getPackageInfo(HuaweiPayUtil.PackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            PayLog.e(TAG, HuaweiPayUtil.PackageName + " is not installed");
            handler.sendEmptyMessage(toBack);
            return false;
        }
    }
}
