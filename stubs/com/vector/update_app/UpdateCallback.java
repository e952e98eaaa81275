// Stand-in for the update library (com.vector.update_app): what the app does with the version
// check's answer.
package com.vector.update_app;

public abstract class UpdateCallback {
    protected abstract UpdateAppBean parseJson(String json);

    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    public void onBefore() {
    }

    public void onAfter() {
    }

    public void noNewApp(String error) {
    }
}
