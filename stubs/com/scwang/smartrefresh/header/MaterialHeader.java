// Stand-in for SmartRefreshLayout's MaterialHeader: the support SwipeRefreshLayout's own spinner
// is the material header, so this only names it.
package com.scwang.smartrefresh.header;

import android.content.Context;

public class MaterialHeader {
    public MaterialHeader(Context context) {
    }
}
