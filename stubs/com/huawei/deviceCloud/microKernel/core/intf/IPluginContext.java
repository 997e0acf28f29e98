// Stand-in for the host's plug-in framework: the context that it hands to a plug-in.
package com.huawei.deviceCloud.microKernel.core.intf;

public interface IPluginContext {
    void registerService(String name, Object service);
}
