/*
 * Backs the router's MediaService. checkUpdate casts the activity to FragmentActivity, so callers
 * must pass one, and then starts a new Updater; each request for the recorder gets a fresh
 * fragment.
 */
package net.sytavex.media.serviceimpl;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.luojilab.componentservice.media.MediaService;

import net.sytavex.media.fragment.AudioRecordFragment;
import net.sytavex.media.update.Updater;

public class MediaServiceImpl implements MediaService {
    @Override
    public void checkUpdate(Activity activity, boolean isSilent) {
        new Updater().startUpdate((FragmentActivity) activity, isSilent);
    }

    @Override
    public Fragment getAudioRecordFragment() {
        return new AudioRecordFragment();
    }
}
