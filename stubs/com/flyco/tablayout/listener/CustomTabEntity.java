// Stand-in for FlycoTabLayout's tab entity: a tab's title and its two icons (0 for none).
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
