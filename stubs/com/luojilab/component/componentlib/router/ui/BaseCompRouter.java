// Stand-in for the component router library: one host's map of paths to activities.
package com.luojilab.component.componentlib.router.ui;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseCompRouter {
    protected Map<String, Class> routeMapper = new HashMap<>();

    public abstract String getHost();

    public void initMap() {
    }

    Class find(String path) {
        if (routeMapper.isEmpty()) initMap();
        return routeMapper.get(path);
    }
}
