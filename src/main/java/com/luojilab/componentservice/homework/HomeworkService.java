package com.luojilab.componentservice.homework;

import android.support.v4.app.Fragment;

/**
 * What the homework module offers other modules, found through the router by this interface's simple
 * name.
 */
public interface HomeworkService {
    Fragment getHomeworkFragment();
}
