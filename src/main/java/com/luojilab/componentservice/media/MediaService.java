package com.luojilab.componentservice.media;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * What the media module offers other modules, found through the router by this interface's simple
 * name.
 */
public interface MediaService {
    /**
     * Looks for a newer version of the app; a silent check says nothing when there is none.
     */
    void checkUpdate(Activity activity, boolean isSilent);

    /**
     * A recorder that posts AudioRecordOverEvent when a recording is done.
     */
    Fragment getAudioRecordFragment();
}
