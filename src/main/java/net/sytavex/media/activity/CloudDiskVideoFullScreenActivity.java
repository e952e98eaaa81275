package net.sytavex.media.activity;

import net.sytavex.media.api.MediaApiConstant;

/**
 * A video of a class cloud disk (route media/clouddiskvideofullscreen, with "clsid" and "resid"):
 * when it ends or the student leaves, reports how far it was watched (seconds) and closes.
 */
public class CloudDiskVideoFullScreenActivity extends HomeworkVideoFullScreenActivity {
    @Override
    protected String ownerKey() {
        return "clsid";
    }

    @Override
    protected String watchRecordUrl() {
        return MediaApiConstant.CLOUDDISK_WATCH_RECORD;
    }

    @Override
    protected void onReported() {
    }
}
