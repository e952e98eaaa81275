// Stand-in for FlycoTabLayout's listener: a tap on another tab, or on the selected one.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
