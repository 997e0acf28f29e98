/*
 * Drives the HuaweiPay plug-in end to end under Robolectric. installPayApp from PayPluginExample
 * makes a pay app whose binder answers the plug-in's bind, startPlugin starts HuaweiPay and takes
 * the IHuaweiPay it registers, and the two payWith helpers pay through either startPay form and
 * pump the main looper until the answer arrives. Each test follows one path: registration, answers
 * to a Handler or an IPayHandler, a missing app, a throwing or unbindable service, the pay screen
 * the service opens, and the access token from a sign-in service.
 */
package com.android.huawei.pay.plugin;

import static com.android.huawei.pay.plugin.PayPluginExample.await;
import static com.android.huawei.pay.plugin.PayPluginExample.handler;
import static com.android.huawei.pay.plugin.PayPluginExample.installPayApp;
import static com.android.huawei.pay.plugin.PayPluginExample.order;
import static com.android.huawei.pay.plugin.PayPluginExample.startPlugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.huawei.android.hwpay.service.IHuaweiPayService;
import com.huawei.android.hwpay.service.IRemoteServiceCallback;
import com.huawei.android.hwpay.service.PayServiceStandIn;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.hwid.openapi.out.microkernel.HwIDOpenSDKStandIn;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPayTest {
    /**
     * Robolectric sets up a new application for each test, so
     * MicroKernelFramework.getInstance(activity) gives every test an empty framework, and services
     * registered in one test do not leak into the next.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A pay service that gives the answer it is handed, or throws when it has none. */
    static class AnsweringService extends IHuaweiPayService.Stub {
        /**
         * When null, pay throws, and the plug-in turns that into a 30099 answer carrying the
         * exception message.
         */
        String answer;

        @Override
        public String pay(Map<String, Object> payInfo, IRemoteServiceCallback callback) {
            if (answer == null) throw new IllegalStateException("pay service down");
            return answer;
        }
    }

    /**
     * Casts to MobileSecurePayHelper because the IPayHandler overload of startPay is not on
     * IHuaweiPay; result::set is the IPayHandler, and await returns null if no answer comes within
     * its rounds.
     */
    private Map<String, String> payWithPayHandler(IHuaweiPay pay, Map<String, Object> payInfo) throws Exception {
        AtomicReference<Map<String, String>> result = new AtomicReference<Map<String, String>>();
        ((MobileSecurePayHelper) pay).startPay(activity, payInfo, result::set);
        return await(result);
    }

    /**
     * The answer must come back with the same what that was passed in (42), and its obj is the
     * service's answer as a JSON string.
     */
    private JSONObject payWithHandler(IHuaweiPay pay, Map<String, Object> payInfo) throws Exception {
        AtomicReference<Message> message = new AtomicReference<Message>();
        assertTrue(pay.startPay(activity, payInfo, handler(message), 42));
        assertEquals(42, await(message).what);
        return new JSONObject((String) message.get().obj);
    }

    @Test
    public void startRegistersThePayServiceAndStopDropsTheContext() {
        MicroKernelFramework framework = MicroKernelFramework.getInstance(activity);
        HuaweiPay plugin = new HuaweiPay();
        // start both registers the IHuaweiPay under "HuaweiPayApk" and keeps the framework in the
        // static iPluginContext, and stop clears that static again.
        plugin.start(framework);
        assertTrue(framework.getService("HuaweiPayApk").get(0) instanceof IHuaweiPay);
        assertSame(framework, HuaweiPay.iPluginContext);
        plugin.stop(framework);
        assertNull(HuaweiPay.iPluginContext);
    }

    @Test
    public void answerReachesTheHandlerWithItsWhat() throws Exception {
        installPayApp(new PayServiceStandIn());
        JSONObject answer = payWithHandler(startPlugin(activity), order("r-1"));
        assertEquals("r-1", answer.getString(PayResultParameters.requestId));
        // PayServiceStandIn always answers 30001 (unpaid), so the code is never "0", while the
        // requestId of the order is echoed back.
        assertFalse("0".equals(answer.getString(PayResultParameters.returnCode)));
    }

    @Test
    public void payHandlerGetsTheAnswerParsedOrMinusOne() throws Exception {
        AnsweringService service = new AnsweringService();
        service.answer = "{\"returnCode\":\"0\",\"userName\":\"u\",\"errMsg\":\"ok\",\"amount\":\"2.00\","
                + "\"sign\":\"s\",\"orderID\":\"o\",\"requestId\":\"r\",\"time\":\"t\"}";
        installPayApp(service);
        IHuaweiPay pay = startPlugin(activity);
        Map<String, String> expected = new HashMap<String, String>();
        JSONObject json = new JSONObject(service.answer);
        // Building the expected map from exactly these eight keys and comparing maps checks that
        // the IPayHandler gets these fields and no others.
        for (String key : new String[] {"returnCode", "userName", "errMsg", "amount", "sign", "orderID", "requestId", "time"}) {
            expected.put(key, json.getString(key));
        }
        assertEquals(expected, payWithPayHandler(pay, order("r")));

        service.answer = "not json";
        // An answer that cannot be parsed as JSON still reaches the IPayHandler, as a map whose
        // returnCode is "-1".
        assertEquals("-1", payWithPayHandler(pay, order("r")).get(PayResultParameters.returnCode));
    }

    @Test
    public void missingPayAppOrThrowingServiceAnswersAnError() throws Exception {
        // No pay app is installed yet in this test, so the package check fails: startPay returns
        // false and still answers 30000 with a message saying the plug-in is not installed.
        IHuaweiPay pay = startPlugin(activity);
        AtomicReference<Map<String, String>> result = new AtomicReference<Map<String, String>>();
        assertFalse(((MobileSecurePayHelper) pay).startPay(activity, order("r"), result::set));
        assertEquals("30000", await(result).get(PayResultParameters.returnCode));
        assertTrue(result.get().get(PayResultParameters.errMsg).contains("not install huaweipay plugin"));

        // An AnsweringService with no answer throws from pay, which the IPayHandler receives as
        // 30099 with the exception's message.
        installPayApp(new AnsweringService());
        Map<String, String> thrown = payWithPayHandler(pay, order("r"));
        assertEquals("30099", thrown.get(PayResultParameters.returnCode));
        assertTrue(thrown.get(PayResultParameters.errMsg).contains("pay service down"));
    }

    @Test
    public void payServiceThatCannotBeBoundAnswersInsteadOfHanging() throws Exception {
        installPayApp(new AnsweringService());
        // The app is installed, but bindService for the service's action fails, so the plug-in
        // must answer 30000 itself. Without that answer, await would give up after its rounds and
        // return null, and the test would fail on null instead of hanging.
        shadowOf(activity.getApplication()).declareActionUnbindable(IHuaweiPayService.class.getName());
        AtomicReference<Map<String, String>> result = new AtomicReference<Map<String, String>>();
        assertFalse(((MobileSecurePayHelper) startPlugin(activity)).startPay(activity, order("r"), result::set));
        assertEquals("30000", await(result).get(PayResultParameters.returnCode));
    }

    @Test
    public void payServiceOpensItsPayScreenFromTheActivity() throws Exception {
        installPayApp(new PayServiceStandIn());
        payWithHandler(startPlugin(activity), order("r-5"));
        // PayServiceStandIn asks the callback to start its pay screen, and the plug-in starts it
        // from the paying activity, with the package and class the service named and the order's
        // fields as extras.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayServiceStandIn.PAY_SCREEN, screen.getComponent().getClassName());
        assertEquals("com.huawei.android.hwpay", screen.getComponent().getPackageName());
        assertEquals("r-5", screen.getStringExtra(PayResultParameters.requestId));
    }

    @Test
    public void accessTokenIsAddedOnlyWithASignInService() throws Exception {
        installPayApp(new PayServiceStandIn());
        IHuaweiPay pay = startPlugin(activity);
        Map<String, Object> unsigned = order("r");
        payWithHandler(pay, unsigned);
        // Without a service registered as "hwIDOpenSDK", the caller's payInfo map is left without
        // an accessToken.
        assertFalse(unsigned.containsKey(PayResultParameters.accessToken));

        HashMap<String, String> user = new HashMap<String, String>();
        user.put("accesstoken", "token-6");
        // Registering the sign-in service after the plug-in has started still takes effect, so the
        // plug-in looks it up at pay time; the "accesstoken" value is written into the caller's
        // own payInfo map.
        MicroKernelFramework.getInstance(activity).registerService("hwIDOpenSDK", new HwIDOpenSDKStandIn(user));
        Map<String, Object> signed = order("r");
        payWithHandler(pay, signed);
        assertEquals("token-6", signed.get(PayResultParameters.accessToken));
    }

    @Test
    public void payHandlerAnswerAfterAHandlerPaymentGoesToThePayHandler() throws Exception {
        installPayApp(new PayServiceStandIn());
        IHuaweiPay pay = startPlugin(activity);
        // A Handler payment comes first, so getting requestId "second" back shows the next answer
        // goes to the new IPayHandler and not to the earlier Handler.
        payWithHandler(pay, order("first"));
        Map<String, String> second = payWithPayHandler(pay, order("second"));
        assertEquals("second", second.get(PayResultParameters.requestId));
    }
}
