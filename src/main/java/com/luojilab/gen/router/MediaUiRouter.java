/*
 * Maps nine paths under the "media" host to the media module's screens. These cover picking,
 * cropping and viewing images, several full-screen video players, a PDF viewer and a web detail
 * page.
 */
package com.luojilab.gen.router;

import com.luojilab.component.componentlib.router.ui.BaseCompRouter;

import net.sytavex.media.activity.CloudDiskVideoFullScreenActivity;
import net.sytavex.media.activity.HomeworkVideoFullScreenActivity;
import net.sytavex.media.activity.ImageCropActivity;
import net.sytavex.media.activity.ImageGalleryActivity;
import net.sytavex.media.activity.ImagePickActivity;
import net.sytavex.media.activity.PortraitFullScreenVideoActivity;
import net.sytavex.media.activity.ScanPdfActivity;
import net.sytavex.media.activity.VideoFullScreenActivity;
import net.sytavex.media.activity.WebDetailActivity;

public class MediaUiRouter extends BaseCompRouter {

    @Override
    public void initMap() {
        super.initMap();
        routeMapper.put("/imagepick", ImagePickActivity.class);
        routeMapper.put("/imagecrop", ImageCropActivity.class);
        routeMapper.put("/imagegallery", ImageGalleryActivity.class);
        // This is the only path here with two segments, so callers must use "/screen/video"
        // exactly.
        routeMapper.put("/screen/video", VideoFullScreenActivity.class);
        routeMapper.put("/portraitfullscreenvideo", PortraitFullScreenVideoActivity.class);
        // The homework and cloud-disk video players each have their own path, apart from the
        // general "/screen/video".
        routeMapper.put("/homeworkvideofullscreen", HomeworkVideoFullScreenActivity.class);
        routeMapper.put("/scanpdf", ScanPdfActivity.class);
        routeMapper.put("/clouddiskvideofullscreen", CloudDiskVideoFullScreenActivity.class);
        routeMapper.put("/webdetail", WebDetailActivity.class);
    }

    @Override
    public String getHost() {
        // Paths above are looked up under this host name.
        return "media";
    }
}
