// Stand-in for the host's plug-in framework: the activator that it starts and stops.
package com.huawei.deviceCloud.microKernel.core.intf;

public interface IPluginActivator {
    void start(IPluginContext context);

    void stop(IPluginContext context);
}
