// Stand-in for the component router library: a module's entry, created by Router.registerComponent.
package com.luojilab.component.componentlib.applicationlike;

public interface IApplicationLike {
    void onCreate();
}
