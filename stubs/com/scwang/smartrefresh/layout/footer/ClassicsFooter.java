// Stand-in for SmartRefreshLayout's ClassicsFooter: load-more shows no footer of its own here.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

public class ClassicsFooter {
    public ClassicsFooter(Context context) {
    }
}
