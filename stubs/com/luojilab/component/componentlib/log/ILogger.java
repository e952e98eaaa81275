// Stand-in for the component router library's logger (com.luojilab.component.componentlib): keeps
// the default tag the app sets.
package com.luojilab.component.componentlib.log;

public interface ILogger {
    ILogger logger = new ILogger() {
        private String tag = "ILogger";

        @Override
        public void setDefaultTag(String tag) {
            this.tag = tag;
        }
    };

    void setDefaultTag(String tag);
}
