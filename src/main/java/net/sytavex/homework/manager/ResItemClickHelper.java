/*
 * Turns a resource id into a URL by POSTing {"resid": id} to a preview endpoint, then sends the
 * Activity to a media screen with that URL and a title in a Bundle. Each fetch method builds the
 * JSON body, parses the reply into a BaseResponse wrapper, applies RxSchedulers.io_main() and, in
 * onSafeNext, calls one of the go-to helpers. Both video fetches use the video preview endpoint;
 * the resource fetch uses the resource preview endpoint and leads to the scan-PDF route. Calls
 * share no state, and each request stands alone.
 */
package net.sytavex.homework.manager;

import android.app.Activity;
import android.os.Bundle;

import com.bilibili.basicbean.file.TeaVFile;
import com.bilibili.basicbean.file.VFile;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.homework.api.HomeWorkApiConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 资源点击的场景
 * 点击视频播放器，获取playurl
 */
public class ResItemClickHelper {
    /**
     * Sends resId as a JSON string under "resid". A non-null data payload opens the full-screen
     * video route with its URL and the given title. A null payload ends with no navigation and no
     * message.
     */
    public static void getPreviewVideoUrl(Activity mContext, String resId, final String title) {
        JSONObject json = new JSONObject();
        try {
            json.put("resid", resId);
        } catch (JSONException e) {
            // A failed put is only printed, and the request still goes out with whatever the
            // object holds.
            e.printStackTrace();
        }
        Rx2AndroidNetworking.post(HomeWorkApiConstant.TEA_API_HOMEWORK_PREVIEWVIDEO)
                .addJSONObjectBody(json)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<TeaVFile>>() {
                })
                .compose(RxSchedulers.io_main())
                .subscribe(new DefaultSubscriber<BaseResponse<TeaVFile>>(mContext, true) {
                    @Override
                    public void onSafeNext(BaseResponse<TeaVFile> response) {
                        final TeaVFile data = response.getData();
                        if (data != null) {
                            String url = data.getUrl();
                            goToFullVideoActivityWithBundle(mContext, url, title);
                        }
                    }
                });
    }

    /**
     * Sends the same request as getPreviewVideoUrl, but resid goes out as a JSON number instead of
     * a string. taskid is never sent to the server; it only travels in the Bundle, next to resid,
     * to the homework full-screen video route.
     */
    public static void getStuHomeWorkPreviewVideoUrl(Activity mContext, int taskid, final int resid, final String title) {
        JSONObject json = new JSONObject();
        try {
            json.put("resid", resid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rx2AndroidNetworking.post(HomeWorkApiConstant.TEA_API_HOMEWORK_PREVIEWVIDEO)
                .addJSONObjectBody(json)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<TeaVFile>>() {
                })
                .compose(RxSchedulers.io_main())
                .subscribe(new DefaultSubscriber<BaseResponse<TeaVFile>>(mContext, true) {
                    @Override
                    public void onSafeNext(BaseResponse<TeaVFile> response) {
                        final TeaVFile data = response.getData();
                        if (data != null) {
                            String url = data.getUrl();
                            goToStuHomeworkFullVideoActivityWithBundle(mContext, taskid, resid, url, title);
                        }
                    }
                });
    }

    /**
     * Calls the resource preview endpoint and parses data as VFile instead of TeaVFile. The
     * returned URL opens the scan-PDF route with request code REQUEST_OPEN_RES.
     */
    public static void getPreviewResourceUrl(Activity mContext, String resId, final String title) {
        JSONObject json = new JSONObject();
        try {
            json.put("resid", resId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rx2AndroidNetworking.post(HomeWorkApiConstant.TEA_API_HOMEWORK_PREVIEWRESOURCE)
                .addJSONObjectBody(json)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<VFile>>() {
                })
                .compose(RxSchedulers.io_main())
                .subscribe(new DefaultSubscriber<BaseResponse<VFile>>(mContext, true) {
                    @Override
                    public void onSafeNext(BaseResponse<VFile> response) {
                        final VFile data = response.getData();
                        if (data != null) {
                            String url = data.getUrl();
                            goToScanPdfActivityWithBundle(mContext, url, title);
                        }
                    }
                });
    }

    /**
     * Puts url and title under the same "url" and "title" keys the video routes use, then opens
     * the route for a result under REQUEST_OPEN_RES. The method is public, so a caller that
     * already has a URL can open this route without a fetch.
     */
    public static void goToScanPdfActivityWithBundle(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        UIRouter.getInstance().openUri(activity, "vvstu://media/scanpdf", bundle, Constant.REQUEST_OPEN_RES);
    }

    private static void goToFullVideoActivityWithBundle(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        UIRouter.getInstance().openUri(activity, "vvstu://media/screen/video", bundle, Constant.REQUEST_PLAY_VIDEO);
    }


    /**
     * Adds taskid and resid as ints beside url and title. It uses the same REQUEST_PLAY_VIDEO code
     * as the plain video route, so results from both screens come back under one code.
     */
    private static void goToStuHomeworkFullVideoActivityWithBundle(Activity activity, int taskid, int resid, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putInt("taskid", taskid);
        bundle.putInt("resid", resid);

        UIRouter.getInstance().openUri(activity, "vvstu://media/homeworkvideofullscreen", bundle, Constant.REQUEST_PLAY_VIDEO);
    }

}
