// Stand-in for the host's plug-in framework: one for each application, it is itself the
// IPluginContext that it hands to plug-ins and keeps their services by name.
// It has no plug-in packages, so loadPlugin finds none.
package com.huawei.deviceCloud.microKernel.core;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroKernelFramework implements IPluginContext {
    private static MicroKernelFramework instance;
    private final Context application;
    private final Map<String, List<Object>> services = new HashMap<String, List<Object>>();

    private MicroKernelFramework(Context application) {
        this.application = application;
    }

    public static synchronized MicroKernelFramework getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new MicroKernelFramework(application);
        }
        return instance;
    }

    public void start() {
    }

    public synchronized List<Object> getService(String name) {
        return services.containsKey(name) ? new ArrayList<Object>(services.get(name)) : null;
    }

    public void loadPlugin(String name) {
    }

    @Override
    public synchronized void registerService(String name, Object service) {
        if (!services.containsKey(name)) {
            services.put(name, new ArrayList<Object>());
        }
        services.get(name).add(service);
    }
}
