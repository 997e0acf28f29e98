/*
 * Helpers that play the device, the plug-in framework and the host for HuaweiPayTest, plus one run
 * that prints both payment paths. installPayApp must come before a payment starts, so that the
 * plug-in's package check and its bind both find the app. startPlugin starts HuaweiPay and takes
 * the service it registers, order builds a payInfo map, and handler and await catch an answer by
 * pumping the main looper where the bind and the answers are posted.
 */
package com.android.huawei.pay.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.android.huawei.pay.install.HuaweiPayUtil;
import com.huawei.android.hwpay.service.IHuaweiPayService;
import com.huawei.android.hwpay.service.PayServiceStandIn;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.hwid.openapi.out.microkernel.HwIDOpenSDKStandIn;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part, done under Robolectric: starts the plug-in and pays through it. */
@RunWith(RobolectricTestRunner.class)
public class PayPluginExample {

    /** The device's part: the pay app is installed and its service answers the plug-in's bind. */
    static void installPayApp(IBinder service) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = HuaweiPayUtil.PackageName;
        // Installing a PackageInfo under PackageName makes the getPackageInfo check in
        // HuaweiPayInstall succeed.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Robolectric hands this binder only to a bindService whose intent matches this one, so
        // the action and package must be the ones the plug-in binds with.
        Intent bind = new Intent(IHuaweiPayService.class.getName()).setPackage(HuaweiPayUtil.PackageName);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(HuaweiPayUtil.PackageName, service.getClass().getName()), service);
    }

    /** The framework's part: starts HuaweiPay and takes the service that it registers. */
    static IHuaweiPay startPlugin(Activity activity) {
        MicroKernelFramework framework = MicroKernelFramework.getInstance(activity);
        new HuaweiPay().start(framework);
        // getService returns a copy in the order of registration, so if the plug-in is started
        // twice in one application, get(0) still gives the first registered service.
        return (IHuaweiPay) framework.getService("HuaweiPayApk").get(0);
    }

    /**
     * Returns a mutable HashMap, so the plug-in can add an accessToken that the caller can then
     * see; the requestId lets each test tell its answers apart.
     */
    static Map<String, Object> order(String requestId) {
        Map<String, Object> payInfo = new HashMap<String, Object>();
        payInfo.put(PayResultParameters.requestId, requestId);
        payInfo.put(PayResultParameters.amount, "1.00");
        payInfo.put(PayResultParameters.userName, "Example Shop");
        return payInfo;
    }

    static Handler handler(AtomicReference<Message> answer) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept;
                // storing msg itself would leave its what and obj cleared.
                answer.set(Message.obtain(msg));
            }
        };
    }

    /** Runs the main looper, where the bind and the answers are posted, until the answer has come. */
    static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep (about 5 seconds) give posted work time to
        // run; after that the method returns whatever is set, possibly null.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        installPayApp(new PayServiceStandIn());
        HashMap<String, String> user = new HashMap<String, String>();
        user.put("accesstoken", "example-access-token");
        MicroKernelFramework.getInstance(activity).registerService("hwIDOpenSDK", new HwIDOpenSDKStandIn(user));
        IHuaweiPay pay = startPlugin(activity);

        Map<String, Object> payInfo = order("example-1");
        AtomicReference<Message> message = new AtomicReference<Message>();
        System.out.println("startPay with a Handler: " + pay.startPay(activity, payInfo, handler(message), 1));
        System.out.println("answer to the Handler: " + await(message).obj);
        // Printing payInfo after the answer shows the accessToken the plug-in took from the
        // sign-in service registered above.
        System.out.println("payInfo after paying: " + payInfo);
        // The pay screen that PayServiceStandIn asked the plug-in to start from this activity.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        System.out.println("pay screen started: " + screen.getComponent() + " " + screen.getExtras());

        AtomicReference<Map<String, String>> result = new AtomicReference<Map<String, String>>();
        // The cast is needed because the IPayHandler overload of startPay is not on IHuaweiPay.
        System.out.println("startPay with an IPayHandler: "
                + ((MobileSecurePayHelper) pay).startPay(activity, order("example-2"), result::set));
        System.out.println("answer to the IPayHandler: " + await(result));
    }
}
