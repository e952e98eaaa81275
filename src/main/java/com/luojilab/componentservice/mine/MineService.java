package com.luojilab.componentservice.mine;

import android.support.v4.app.Fragment;

/**
 * What the mine module offers other modules, found through the router by this interface's simple
 * name.
 */
public interface MineService {
    Fragment getMineFragment();
}
