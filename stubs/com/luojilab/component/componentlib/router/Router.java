// Stand-in for the component router library's service registry: modules add their services by
// name, and registerComponent creates a module's IApplicationLike by class name and starts it.
package com.luojilab.component.componentlib.router;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;

import java.util.HashMap;
import java.util.Map;

public class Router {
    private static final Router instance = new Router();
    private final Map<String, Object> services = new HashMap<>();
    private final Map<String, IApplicationLike> components = new HashMap<>();

    public static Router getInstance() {
        return instance;
    }

    public synchronized void addService(String serviceName, Object serviceImpl) {
        services.put(serviceName, serviceImpl);
    }

    public synchronized Object getService(String serviceName) {
        return services.get(serviceName);
    }

    public static void registerComponent(String classname) {
        if (instance.components.containsKey(classname)) return;
        try {
            IApplicationLike applicationLike = (IApplicationLike) Class.forName(classname).newInstance();
            applicationLike.onCreate();
            instance.components.put(classname, applicationLike);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
