/*
 * Holds shared constants for the pay plugin and helpers that build a signing string from a
 * parameter map and keep ints and booleans in one private preferences file. writeInt and
 * writeBoolean both go through writeFile. writeFile uses defaultValue as a sentinel to pick
 * whether to store the boolean or the int. readFileInt returns that same sentinel when a key is
 * absent.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.huawei.pay.plugin.PayLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HuaweiPayUtil {
    public static final String TAG = HuaweiPayUtil.class.getSimpleName();
    public static final int RQF_INSTALL_CHECK         = 1;
    public static final int RQF_PAY_INFO              = 2;
    public static final int RQF_INSTALL_CHECK_FAIL    = 3;
    public static final int RQF_INSTALL_NO_OS_UI      = 4;
    public static final int RQF_CLOSE_PDIALOG         = 5;

    /**
     * Builds key=value pairs joined by & in ascending key order, skipping the sign key and any
     * null value. For example, {b=2, sign=x, a=1, c=null} gives a=1&b=2, and an empty map gives an
     * empty string. Keys sort by natural String order, so uppercase keys come before lowercase
     * ones.
     */
    public static String getSignData(Map<String, String> params) {
        StringBuffer content = new StringBuffer();

        // sort the keys so the signed content has a stable order
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if ("sign".equals(key)) {
                continue;
            }
            String value = params.get(key);
            if (value != null) {
                // The & goes only between pairs, so the first appended pair gets no leading
                // separator.
                content.append((content.length() == 0 ? "" : "&") + key + "=" + value);
            }
        }

        return content.toString();
    }

    /**
     * Sentinel value. readFileInt returns it for a missing key, and in writeFile it selects the
     * boolean branch, so writeInt with -10 stores the boolean false under the key instead of an
     * int.
     */
    public static final int defaultValue = -10;
    /**
     * Name of the preferences file that every read and write here uses.
     */
    public static final String initHuaweiPaySdk = "initHuaweiPaySdk";
    public static final String assetsPayApkVersionCode = "assetsPayApkVersionCode";
    public static final String checkAssetsApkVersion = "checkAssetsApkVersion";

    public static final String PackageName = "com.huawei.android.hwpay";

    public static final String apk_download_url = "http://downloads.example/dl/TDS/Pay/HuaweiPayService.apk";
    public static final String obtain_apkurl_live = "https://trade.example:443/TradeServer/dev/queryOtherinfo.action";
    public static final String HWPAY_PLUGIN_NAME = "HuaweiPayService.apk";

    static public void writeInt(Context con, String key, int value) {
        writeFile(con, key, false, value);
    }

    static public void writeBoolean(Context con, String key, boolean content) {
        writeFile(con, key, content, defaultValue);
    }

    /**
     * Stores either the boolean or the int under key, never both, and commits synchronously; the
     * commit result is not checked.
     */
    static public void writeFile(Context con, String key, boolean content, int value) {
        SharedPreferences spf = con
                .getSharedPreferences(initHuaweiPaySdk, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        if (value == defaultValue)
            editor.putBoolean(key, content);
        else
            editor.putInt(key, value);
        PayLog.e(TAG, "key " + " " + key + "  " + "value " + " " + value + " content " + content);
        editor.commit();
    }

    static public int readFileInt(Context con, String key) {
        SharedPreferences spf = con
                .getSharedPreferences(initHuaweiPaySdk, Context.MODE_PRIVATE);
        // A missing key gives defaultValue, so callers can tell a key never written from a stored
        // 0.
        return spf.getInt(key, defaultValue);
    }

    static public boolean readFileBoolean(Context con, String key) {
        SharedPreferences spf = con
                .getSharedPreferences(initHuaweiPaySdk, Context.MODE_PRIVATE);
        // A missing key reads as false, the same as a stored false.
        return spf.getBoolean(key, false);
    }
}
