/*
 * Turns a tapped cloud-disk resource into a preview screen. Each fetch method posts a JSON body
 * holding the resource id to a preview endpoint and parses the reply as a BaseResponse.
 * RxSchedulers.io_main delivers the reply to the main thread. When the response carries data, the
 * method opens a media page through UIRouter, passing the URL and title in a Bundle. Videos go to
 * a full-screen player, with the student variant also passing class and resource ids, while other
 * resources go to the PDF viewer; a response with null data opens nothing.
 */
package net.sytavex.clouddisk.manager;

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

import net.sytavex.clouddisk.api.CloudDiskApiConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class ResItemClickHelper {

    public static void getPreviewVideoUrl(Activity mContext, String resId, String title) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The resource id is sent as a string here, while getStuCloudDiskPreviewVideoUrl sends
            // an int under the same key.
            jsonObject.put("resid", resId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rx2AndroidNetworking.post(CloudDiskApiConstant.GET_VIDEO_PREVIEW_URL)
                .addJSONObjectBody(jsonObject)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<TeaVFile>>(){})
                .compose(RxSchedulers.<BaseResponse<TeaVFile>>io_main())
                .subscribe(new DefaultSubscriber<BaseResponse<TeaVFile>>(mContext, true) {
                    @Override
                    public void onSafeNext(BaseResponse<TeaVFile> fileBaseResponse) {
                        TeaVFile data = fileBaseResponse.getData();
                        if (data != null) {
                            String url = data.getUrl();
                            goToFullVideoActivityWithBundle(mContext, url, title);
                        }
                    }
                });
    }

    public static void getStuCloudDiskPreviewVideoUrl(Activity mContext, int clsid, int resid, String title) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resid", resid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rx2AndroidNetworking.post(CloudDiskApiConstant.GET_VIDEO_PREVIEW_URL)
                .addJSONObjectBody(jsonObject)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<TeaVFile>>(){})
                .compose(RxSchedulers.<BaseResponse<TeaVFile>>io_main())
                .subscribe(new DefaultSubscriber<BaseResponse<TeaVFile>>(mContext, true) {
                    @Override
                    public void onSafeNext(BaseResponse<TeaVFile> fileBaseResponse) {
                        TeaVFile data = fileBaseResponse.getData();
                        if (data != null) {
                            String url = data.getUrl();
                            // Unlike getPreviewVideoUrl, the clsid and resid given to the call are
                            // forwarded with the URL to a separate full-screen route.
                            goToStuFullVideoWithRecord(mContext, clsid, resid, url, title);
                        }
                    }
                });
    }

    /**
     * 获取预览资源的地址
     */
    public static void getPreviewResourceUrl(Activity mContext, String resId, String title) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resid", resId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same request shape as the video methods, but against the resource preview endpoint and
        // parsed as a plain VFile.
        Rx2AndroidNetworking.post(CloudDiskApiConstant.GET_RES_PREVIEW_URL)
                .addJSONObjectBody(jsonObject)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<VFile>>(){})
                .compose(RxSchedulers.<BaseResponse<VFile>>io_main())
                .subscribe(new DefaultSubscriber<BaseResponse<VFile>>(mContext, true) {
                    @Override
                    public void onSafeNext(BaseResponse<VFile> baseResponse) {
                        VFile data = baseResponse.getData();
                        if (data != null) {
                            String url = data.getUrl();
                            goToScanPdfActivityWithBundle(mContext, url, title);
                        }
                    }
                });
    }

    //pdf预览
    public static void goToScanPdfActivityWithBundle(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        // Public, unlike the two video helpers, so a caller that already has a URL can open the
        // PDF viewer without a request.
        UIRouter.getInstance().openUri(activity, "vvstu://media/scanpdf", bundle);
    }

    //横屏视频播放
    private static void goToFullVideoActivityWithBundle(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        UIRouter.getInstance().openUri(activity, "vvstu://media/screen/video", bundle);
    }

    //学生云盘横屏视频播放，播放记录查看
    private static void goToStuFullVideoWithRecord(Activity activity, int clsid, int resid, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        // Besides url and title, this bundle carries clsid and resid as ints; it is the only route
        // here that adds them.
        bundle.putInt("clsid", clsid);
        bundle.putInt("resid", resid);
        UIRouter.getInstance().openUri(activity, "vvstu://media/clouddiskvideofullscreen", bundle);
    }
}
