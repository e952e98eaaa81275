/*
 * Asks the server for a preview URL of a resource, looked up by its id, and then routes to a
 * viewer screen. Both fetch methods build a JSON body holding the resid and post it. When the
 * response has a payload, they pass the returned URL and the caller's title to a routing helper.
 * Video previews go to the full-screen video route and other resources go to the PDF scan route.
 * Each routing helper packs the values into a Bundle under the keys url and title.
 */
package net.sytavex.mine.manager;

import android.app.Activity;
import android.os.Bundle;

import com.bilibili.basicbean.file.TeaVFile;
import com.bilibili.basicbean.file.VFile;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.mine.api.MineApiConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class ResItemClickHelper {
    public static void getPreviewVideoUrl(final Activity activity, String resid, final String title) {
        JSONObject jObj = new JSONObject();
        // A JSONException from put is only printed, and the request is still sent with whatever
        // the body holds.
        try {
            jObj.put("resid", resid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rx2AndroidNetworking.post(MineApiConstant.GET_VIDEO_PREVIEW_URL)
                .addJSONObjectBody(jObj)
                .build().getParseObservable(new TypeToken<BaseResponse<TeaVFile>>() {
        }).compose(RxSchedulers.<BaseResponse<TeaVFile>>io_main())
                .subscribe(new DefaultSubscriber<BaseResponse<TeaVFile>>(activity, true) {
                    @Override
                    public void onSafeNext(BaseResponse<TeaVFile> response) {
                        TeaVFile teaVFile = response.getData();
                        // Navigation happens only when the response carries a payload; its URL is
                        // forwarded as is.
                        if (null != teaVFile) {
                            String url = teaVFile.getUrl();
                            goToFullVideoActivityWithBundle(activity, url, title);
                        }
                    }
                });

    }

    /**
     * Same flow as getPreviewVideoUrl, but it calls the resource preview endpoint, parses a VFile
     * and opens the PDF scan screen.
     */
    public static void getPreviewResourceUrl(final Activity activity, String resid, final String title) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("resid", resid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rx2AndroidNetworking.post(MineApiConstant.GET_RES_PREVIEW_URL)
                .addJSONObjectBody(jObj)
                .build().getParseObservable(new TypeToken<BaseResponse<VFile>>() {
        }).compose(RxSchedulers.<BaseResponse<VFile>>io_main())
                .subscribe(new DefaultSubscriber<BaseResponse<VFile>>(activity, true) {
                    @Override
                    public void onSafeNext(BaseResponse<VFile> response) {
                        VFile vFile = response.getData();
                        if (null != vFile) {
                            String url = vFile.getUrl();
                            goToScanPdfActivityWithBundle(activity, url, title);
                        }
                    }
                });
    }


    /**
     * Public, so a caller that already has a PDF URL can open the scan screen directly without a
     * request.
     */
    public static void goToScanPdfActivityWithBundle(Activity activity, String pdfUrl, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", pdfUrl);
        bundle.putString("title", title);
        UIRouter.getInstance().openUri(activity, "vvstu://media/scanpdf", bundle);
    }

    private static void goToFullVideoActivityWithBundle(Activity activity, String mp4Url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", mp4Url);
        bundle.putString("title", title);
        UIRouter.getInstance().openUri(activity, "vvstu://media/screen/video", bundle);
    }
}
