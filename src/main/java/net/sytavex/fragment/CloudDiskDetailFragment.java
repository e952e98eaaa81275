/*
 * Shows one folder of a class's cloud disk as a list that mixes subfolders and files, loaded page
 * by page from the server. The folder id, class id and title come from the argument bundle, which
 * getIntentData reads during lazy init. The base class's refresh and load-more hooks both go
 * through getData, which posts the current folder, class, offset and sort type, then merges the
 * returned folders and files into one list for updateList. Tapping a folder pushes another
 * instance of this fragment for that folder, and tapping a file opens a preview chosen by its
 * type. A move-file result reloads this instance and asks the host activity to reload the target
 * folder.
 */
package net.sytavex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseSupportFragment;
import com.luojilab.component.basiclib.baseView.SwipeMenuView;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.utils.util.CommonUtils;
import com.luojilab.component.basiclib.utils.util.TimeUtils;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

import net.sytavex.activity.ICloudDiskDetailParent;
import net.sytavex.clouddisk.R;
import net.sytavex.clouddisk.api.CloudDiskApiConstant;
import net.sytavex.clouddisk.base.BaseCloudDiskDetailFragment;
import net.sytavex.clouddisk.bean.CloudDiskFile;
import net.sytavex.clouddisk.bean.CloudDiskFileWithFolder;
import net.sytavex.clouddisk.bean.DiskFile;
import net.sytavex.clouddisk.bean.DiskFolder;
import net.sytavex.clouddisk.manager.ResItemClickHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDiskDetailFragment extends BaseCloudDiskDetailFragment<CloudDiskFile> {
    /**
     * Starts in time order and is sent unchanged in every request; getSortType exposes the current
     * value.
     */
    private String sorttype = "10";//10 按时间排序, 20按名称排序
    /**
     * Zero until getIntentData runs; requests made before lazy init would carry zero ids.
     */
    private int folderid;
    private int clsid;
    private String title;

    /**
     * The three values travel in the argument bundle and are read back in getIntentData under the
     * same keys.
     */
    public static ISupportFragment newInstance(int folderid,int clsid,String title) {
        BaseSupportFragment baseSupportFragment = new CloudDiskDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("folderid", folderid);
        bundle.putInt("clsid", clsid);
        bundle.putString("title", title);
        baseSupportFragment.setArguments(bundle);
        return baseSupportFragment;
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Runs after the base lazy init, so ids and title are set before the title update below.
        getIntentData();
    }

    private void getIntentData() {
        Bundle arguments = getArguments();
        folderid = arguments.getInt("folderid");
        clsid = arguments.getInt("clsid");
        title = arguments.getString("title");
        // Deferred through post, so the host's title update runs after this step, when title is
        // already assigned.
        post(new Runnable() {
            @Override
            public void run() {
                getParent().updateTitle();
            }
        });
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected BaseQuickAdapter getAdapter(List<CloudDiskFile> list) {
        return new MultiItemQuickAdapter(list);
    }

    @Override
    protected void refresh(BaseQuickAdapter baseQuickAdapter, RefreshLayout refreshLayout) {
        // Refresh and load-more send the same request; the page offset comes from getStart(), so
        // any difference between a first page and a later page lies there.
        getData();
    }

    @Override
    protected void loadMore(BaseQuickAdapter baseQuickAdapter, RefreshLayout refreshLayout, int start) {
        getData();
    }

    @Override
    public void sortByTime() {
        // Changing the order goes through autoRefresh, so the list is requested again with the new
        // sorttype.
        sorttype = "10";
        autoRefresh();
    }

    @Override
    public void sortByName() {
        sorttype = "20";
        autoRefresh();
    }

    @Override
    public void refresh() {
        autoRefresh();
    }

    @Override
    protected void reLoginSuccess() {
        super.reLoginSuccess();
        autoRefresh();
    }

    /**
     * The body always sends an empty keyword, so no search filter applies here. A JSONException is
     * only printed, and the request is still sent with whatever fields were put.
     */
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", "");
            jsonObject.put("start", getStart());
            jsonObject.put("folderid", folderid);
            jsonObject.put("clsid", clsid);
            jsonObject.put("sorttype", sorttype);//10 按时间排序, 20按名称排序
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultSubscriber<BaseResponse<CloudDiskFileWithFolder>> subscriber = new DefaultSubscriber<BaseResponse<CloudDiskFileWithFolder>>(getActivity(), false) {
            @Override
            protected void onSafeNext(BaseResponse<CloudDiskFileWithFolder> t) {
                // Folders are added before files, so in each page the folders come first; the
                // adapter tells them apart by item type. The server's total is passed to
                // updateList with the merged page.
                List<CloudDiskFile> items = new ArrayList<>();
                CloudDiskFileWithFolder data = t.getData();

                List<DiskFolder> list = data.getFolder();
                List<DiskFile> files = data.getData();
                // Either list may be null and is then skipped; if both are null, updateList gets
                // an empty list.
                if (list != null) {
                    items.addAll(list);
                }
                if (files != null) {
                    items.addAll(files);
                }

                updateList(items, t.getTotal());
            }

            @Override
            protected void _onError(WrapperException e) {
                super._onError(e);
                // Stops the refresh and load-more indicators after the base error handling, so the
                // list does not stay in a loading state.
                finishAllRefreshState();
            }
        };
        // Registered with the base class before subscribing.
        addDisposableObserver(subscriber);
        // The response is parsed through a TypeToken, because the generic
        // BaseResponse<CloudDiskFileWithFolder> type cannot be named with a plain class literal.
        Rx2AndroidNetworking.post(CloudDiskApiConstant.CLASS_FILE_LIST)
                .addJSONObjectBody(jsonObject)
                .build().getParseObservable(new TypeToken<BaseResponse<CloudDiskFileWithFolder>>() {
        })
                .compose(RxSchedulers.io_main())
                .subscribe(subscriber);
    }

    @Override
    public String getSortType() {
        return sorttype;
    }

    @Override
    public int getFolderId() {
        return folderid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The host calls this for the target of a move. Only the instance showing that folder reloads,
     * so every instance stacked for other folders can be asked safely.
     */
    @Override
    public void refreshByFolderId(int folderid) {
        if (this.folderid == folderid) {
            autoRefresh();
        }
    }

    /**
     * Maps item type 10 to the folder layout, 11 to the file layout and 12 to the unknown layout;
     * convert binds nothing for type 12.
     */
    private class MultiItemQuickAdapter extends BaseMultiItemQuickAdapter<CloudDiskFile, BaseViewHolder> {

        public MultiItemQuickAdapter(List<CloudDiskFile> data) {
            super(data);
            // 10: folder, 11: file, 12: unknown
            addItemType(10, R.layout.cl_item_folder);
            addItemType(11, R.layout.cl_item_file);
            addItemType(12, R.layout.cl_item_unknow);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudDiskFile item) {
            switch (helper.getItemViewType()) {
                case 11:
                    // The cast relies on every item of type 11 being a DiskFile.
                    DiskFile diskFile = (DiskFile) item;


                    helper.setText(R.id.name, diskFile.getTitle());
                    // The update time string is parsed to millis and formatted back, so the shown
                    // text takes TimeUtils' default format.
                    helper.setText(R.id.desc, TimeUtils.millis2String(TimeUtils.string2Millis(diskFile.getUpdatetime())));

                    helper.setImageResource(R.id.cover, CommonUtils.getDrawableByExtension(diskFile.getExtension()));


                    SwipeMenuView swipeMenuView = helper.getView(R.id.sw);
                    // Swiping is turned off for both files and folders, so each row acts as a
                    // plain tap target.
                    swipeMenuView.setLeftSwipe(false);
                    swipeMenuView.setSwipeEnable(false);

                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "10": video, "20": courseware
                            switch (diskFile.getType()) {
                                // A micro lesson is previewed with the class id and resid, and a
                                // resource with its resid as a string; any other type does nothing
                                // on tap.
                                case Constant.TYPE_MICRO_LESSON:
                                    ResItemClickHelper.getStuCloudDiskPreviewVideoUrl(getActivity(),clsid,diskFile.getResid(),diskFile.getTitle());
                                    break;
                                case Constant.TYPE_RES:
                                    ResItemClickHelper.getPreviewResourceUrl(getActivity(), "" + diskFile.getResid(), diskFile.getTitle());
                                    break;
                            }

                        }
                    });
                    break;
                case 10:
                    DiskFolder diskFolder = (DiskFolder) item;
                    helper.setText(R.id.name, diskFolder.getName());
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pushes a new instance with the subfolder's id, the same class id and
                            // the folder name as title.
                            start(newInstance(diskFolder.getFolderid(),clsid,diskFolder.getName()));
                        }
                    });
                    SwipeMenuView swipeMenuView2= helper.getView(R.id.sw);
                    swipeMenuView2.setSwipeEnable(false);
                    swipeMenuView2.setLeftSwipe(false);
                    break;
            }
        }
    }

    /**
     * The host activity must implement ICloudDiskDetailParent, or the cast throws
     * ClassCastException.
     */
    private ICloudDiskDetailParent getParent() {
        return (ICloudDiskDetailParent) getActivity();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A REQUEST_MOVE_FILE result carries the source folder and the target folder. Each is -1
        // when absent. This fragment reloads if it shows the source, and the parent is asked to
        // reload whichever fragment shows the target.
        if(requestCode == Constant.REQUEST_MOVE_FILE){
            if(resultCode==Activity.RESULT_OK){
                if(data!=null){
                    int folder = data.getIntExtra("folderid",-1);  //原来的folderid
                    int targetfolderid = data.getIntExtra("targetfolderid",-1);
                    // Reloads only when this instance shows the source folder. The target id is
                    // always forwarded, even when it is -1.
                    if(folderid == folder){
                        autoRefresh();
                    }
                    getParent().refreshByFolderId(targetfolderid);
                }


            }
        }
    }


}
