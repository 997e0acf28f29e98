/*
 * Checks, under Robolectric, the string HuaweiPayUtil builds for signing, its settings kept in
 * shared preferences, and PayLog's on/off switch. Robolectric supplies a real application context
 * and captures android.util.Log output through ShadowLog, which the log test counts.
 */
package com.android.huawei.pay.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.huawei.pay.plugin.PayLog;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPayUtilTest {

    @Test
    public void signDataIsInKeyOrderWithoutSignOrNullsOrALeadingAmpersand() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", "u");
        params.put("sign", "s");
        params.put("amount", null);
        params.put("productName", "p");
        // The expected string shows keys sorted (productName before userID), the sign key and the
        // null amount left out, and pairs joined by & with none in front, even though the HashMap
        // gives no order of its own.
        assertEquals("productName=p&userID=u", HuaweiPayUtil.getSignData(params));
    }

    @Test
    public void settingsKeepValuesInTheirPreferencesWithDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application has nothing stored, so the reads fall back to
        // defaultValue and false.
        assertEquals(HuaweiPayUtil.defaultValue, HuaweiPayUtil.readFileInt(context, "version"));
        assertFalse(HuaweiPayUtil.readFileBoolean(context, "checked"));
        HuaweiPayUtil.writeInt(context, "version", 3);
        HuaweiPayUtil.writeBoolean(context, "checked", true);
        assertEquals(3, HuaweiPayUtil.readFileInt(context, "version"));
        assertTrue(HuaweiPayUtil.readFileBoolean(context, "checked"));
        // Reading the preferences file named initHuaweiPaySdk directly shows that writeInt stores
        // the value there.
        assertEquals(3, context.getSharedPreferences(HuaweiPayUtil.initHuaweiPaySdk, Context.MODE_PRIVATE).getInt("version", 0));
    }

    @Test
    public void payLogLogsUntilSwitchedOff() {
        PayLog.e("PayLogTest", "on");
        assertEquals(1, ShadowLog.getLogsForTag("PayLogTest").size());
        PayLog payLog = new PayLog();
        // setShowlog on a new instance silences the static PayLog.e, so the switch is shared
        // state; the finally block turns it back on so later tests still log.
        payLog.setShowlog(false);
        try {
            PayLog.e("PayLogTest", "off");
            assertEquals(1, ShadowLog.getLogsForTag("PayLogTest").size());
        } finally {
            payLog.setShowlog(true);
        }
    }
}
