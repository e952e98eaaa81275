/*
 * lazyLoad sets up the list of the student's classes and starts the first fetch. reLoginSuccess
 * runs the same fetch again. getData posts to the class-list endpoint with no body and replaces
 * the adapter's rows with the classes returned. Tapping a class opens CloudDiskDetailActivity with
 * that class's id, its name as the title, and folder id 0.
 */
package net.sytavex.clouddisk.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.LazyFragment;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.activity.CloudDiskDetailActivity;
import net.sytavex.clouddisk.R;
import net.sytavex.clouddisk.api.CloudDiskApiConstant;
import net.sytavex.clouddisk.bean.DiskClass;

import java.util.List;

/**
 * The student's classes; a class opens its cloud disk at the root folder.
 */
public class CloudDiskClassFragment extends LazyFragment {
    /**
     * This is created in lazyLoad, so getData must not run before lazyLoad.
     */
    private BaseQuickAdapter<DiskClass, BaseViewHolder> adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.cl_fragment_class_list;
    }

    @Override
    protected void lazyLoad() {
        // The list is found in the fragment's content view only at lazy-load time, not when the
        // view is first created.
        RecyclerView rv = getContentView().findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new BaseQuickAdapter<DiskClass, BaseViewHolder>(R.layout.cl_item_class) {
            @Override
            protected void convert(BaseViewHolder helper, DiskClass item) {
                helper.setText(R.id.name, item.getClsname());
                helper.itemView.setOnClickListener(v -> {
                    // The intent's extras are the class id, folder 0 and the class name as title.
                    // The name shown in the row becomes the next screen's title.
                    Intent intent = new Intent(mContext, CloudDiskDetailActivity.class);
                    intent.putExtra("folderid", 0);
                    intent.putExtra("clsid", item.getClsid());
                    intent.putExtra("title", item.getClsname());
                    startActivity(intent);
                });
            }
        };
        rv.setAdapter(adapter);
        getData();
    }

    /**
     * Fetches the classes again after a successful re-login. The adapter from lazyLoad must
     * already exist by then.
     */
    @Override
    protected void reLoginSuccess() {
        getData();
    }

    private void getData() {
        // The subscriber is tied to getActivity(). SearchActivity passes true as the second
        // argument where this passes false.
        DefaultSubscriber<BaseResponse<List<DiskClass>>> subscriber = new DefaultSubscriber<BaseResponse<List<DiskClass>>>(getActivity(), false) {
            @Override
            protected void onSafeNext(BaseResponse<List<DiskClass>> t) {
                // The response data is the whole class list, and setNewData replaces every row
                // with it.
                adapter.setNewData(t.getData());
            }
        };
        addDisposableObserver(subscriber);
        // The request carries no body, so the class list does not depend on any field the fragment
        // sends.
        Rx2AndroidNetworking.post(CloudDiskApiConstant.STU_CLASS_LIST).build()
                .getParseObservable(new TypeToken<BaseResponse<List<DiskClass>>>() {
                })
                .compose(RxSchedulers.io_main())
                .subscribe(subscriber);
    }
}
