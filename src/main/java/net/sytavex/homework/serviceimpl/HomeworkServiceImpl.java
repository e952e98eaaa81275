/*
 * Supplies the homework list screen to callers of HomeworkService. Each call creates a new
 * HomeworkFragment, so callers never share one instance.
 */
package net.sytavex.homework.serviceimpl;

import android.support.v4.app.Fragment;

import com.luojilab.componentservice.homework.HomeworkService;

import net.sytavex.homework.fragment.HomeworkFragment;

public class HomeworkServiceImpl implements HomeworkService {
    @Override
    public Fragment getHomeworkFragment() {
        return new HomeworkFragment();
    }
}
