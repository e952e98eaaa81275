package com.luojilab.componentservice.qa;

import android.support.v4.app.Fragment;

/**
 * What the qa module offers other modules, found through the router by this interface's simple
 * name.
 */
public interface QAService {
    Fragment getQAFragment();
}
