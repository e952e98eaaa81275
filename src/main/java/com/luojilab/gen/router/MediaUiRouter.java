package com.luojilab.gen.router;

import com.luojilab.component.componentlib.router.ui.BaseCompRouter;

import net.sytavex.media.activity.ImageCropActivity;
import net.sytavex.media.activity.ImageGalleryActivity;
import net.sytavex.media.activity.ImagePickActivity;

public class MediaUiRouter extends BaseCompRouter {

    @Override
    public void initMap() {
        super.initMap();
        routeMapper.put("/imagepick", ImagePickActivity.class);
        routeMapper.put("/imagecrop", ImageCropActivity.class);
        routeMapper.put("/imagegallery", ImageGalleryActivity.class);
    }

    @Override
    public String getHost() {
        return "media";
    }
}
