/*
 * Plugin entry point: start keeps the plugin context in a static field and registers a new
 * MobileSecurePayHelper as HuaweiPayApk; stop clears the context.
 */
package com.android.huawei.pay.plugin;

import com.huawei.deviceCloud.microKernel.core.intf.IPluginActivator;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;

public class HuaweiPay implements IPluginActivator{
    public static IPluginContext iPluginContext;
    @Override
    public void start(IPluginContext context) {
        iPluginContext = context;
        context.registerService("HuaweiPayApk", new MobileSecurePayHelper());
    }

    @Override
    public void stop(IPluginContext context) {
        iPluginContext = null;
    }
}
