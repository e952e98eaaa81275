package com.luojilab.componentservice.clouddisk;

import android.support.v4.app.Fragment;

/**
 * What the clouddisk module offers other modules, found through the router by this interface's simple
 * name.
 */
public interface CloudDiskService {
    Fragment getCloudDiskFragment();
}
