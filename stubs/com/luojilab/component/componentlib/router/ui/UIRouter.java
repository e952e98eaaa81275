// Stand-in for the component router library's UI router: registerUI(host) loads
// com.luojilab.gen.router.<Host>UiRouter; openUri("vvstu://host/path", bundle[, requestCode]) starts
// the mapped activity with the bundle as extras, for a result when a request code is given.
package com.luojilab.component.componentlib.router.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class UIRouter {
    private static final UIRouter instance = new UIRouter();
    private final Map<String, BaseCompRouter> routers = new HashMap<>();

    public static UIRouter getInstance() {
        return instance;
    }

    public static void enableDebug() {
    }

    public synchronized void registerUI(String host) {
        String name = "com.luojilab.gen.router." + Character.toUpperCase(host.charAt(0)) + host.substring(1) + "UiRouter";
        try {
            routers.put(host, (BaseCompRouter) Class.forName(name).newInstance());
        } catch (ReflectiveOperationException e) {
            // a module without routes of its own
        }
    }

    public boolean openUri(Context context, String url, Bundle bundle) {
        return openUri(context, url, bundle, null);
    }

    public synchronized boolean openUri(Context context, String url, Bundle bundle, Integer requestCode) {
        int scheme = url.indexOf("://");
        String rest = scheme < 0 ? url : url.substring(scheme + 3);
        int slash = rest.indexOf('/');
        if (slash < 0) return false;
        BaseCompRouter router = routers.get(rest.substring(0, slash));
        Class target = router == null ? null : router.find(rest.substring(slash));
        if (target == null) return false;
        Intent intent = new Intent(context, target);
        if (bundle != null) intent.putExtras(bundle);
        if (requestCode != null && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }
}
