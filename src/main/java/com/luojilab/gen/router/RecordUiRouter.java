/*
 * Maps two paths under the "record" host: "/previewcorrected" opens PreviewCorrectActivity and
 * "/correctonpicture" opens CorrectOnPictureActivity.
 */
package com.luojilab.gen.router;

import com.luojilab.component.componentlib.router.ui.BaseCompRouter;

import net.sytavex.record.activity.CorrectOnPictureActivity;
import net.sytavex.record.activity.PreviewCorrectActivity;

public class RecordUiRouter extends BaseCompRouter {

    @Override
    public void initMap() {
        super.initMap();
        routeMapper.put("/previewcorrected", PreviewCorrectActivity.class);
        routeMapper.put("/correctonpicture", CorrectOnPictureActivity.class);
    }

    @Override
    public String getHost() {
        return "record";
    }
}
