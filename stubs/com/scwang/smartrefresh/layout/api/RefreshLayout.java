// Stand-in for SmartRefreshLayout's RefreshLayout: what the refresh and load-more listeners are given.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
