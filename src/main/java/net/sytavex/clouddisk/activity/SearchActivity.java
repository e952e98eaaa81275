/*
 * initView reads the class id, wires both the keyboard action and the search button to search(),
 * and builds a list adapter for DiskFile rows. search() posts the trimmed keyword to the class
 * file-list endpoint. On success it replaces the list with the response's files; folders in the
 * response are not shown. Tapping a row passes the class id, resource id and title to
 * ResItemClickHelper. Micro lessons go to video preview and resources go to resource preview.
 */
package net.sytavex.clouddisk.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.SwipeMenuView;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.utils.util.CommonUtils;
import com.luojilab.component.basiclib.utils.util.TimeUtils;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.clouddisk.R;
import net.sytavex.clouddisk.api.CloudDiskApiConstant;
import net.sytavex.clouddisk.bean.CloudDiskFileWithFolder;
import net.sytavex.clouddisk.bean.DiskFile;
import net.sytavex.clouddisk.manager.ResItemClickHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the files of class "clsid" by a keyword; a file opens as in the folder view. An empty
 * keyword searches nothing.
 */
public class SearchActivity extends BaseActivity {
    private int clsid;
    private EditText et_keyword;
    private BaseQuickAdapter<DiskFile, BaseViewHolder> adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.cl_activity_search;
    }

    @Override
    protected void initView() {
        // When the extra is missing, clsid is 0 and every request and preview uses 0.
        clsid = getIntent().getIntExtra("clsid", 0);
        TopBar topBar = findViewById(R.id.topBar);
        topBar.setCenterText(getSafeString(R.string.cl_search));
        et_keyword = findViewById(R.id.et_keyword);
        // Returning true consumes every editor action, so any keyboard action, not only a search
        // key, runs search().
        et_keyword.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<DiskFile, BaseViewHolder>(R.layout.cl_item_file) {
            @Override
            protected void convert(BaseViewHolder helper, DiskFile item) {
                helper.setText(R.id.name, item.getTitle());
                // The api time is parsed and then formatted again in the same pattern. An
                // unreadable time parses to -1, which formats as one millisecond before the epoch
                // in local time.
                helper.setText(R.id.desc, TimeUtils.millis2String(TimeUtils.string2Millis(item.getUpdatetime())));
                helper.setImageResource(R.id.cover, CommonUtils.getDrawableByExtension(item.getExtension()));
                ((SwipeMenuView) helper.getView(R.id.sw)).setSwipeEnable(false);
                helper.getView(R.id.root).setOnClickListener(v -> {
                    // Micro lessons open the video preview with this screen's class id. Resources
                    // use only the resid, turned into a string. Rows of any other type do nothing
                    // on tap.
                    if (Constant.TYPE_MICRO_LESSON.equals(item.getType())) {
                        ResItemClickHelper.getStuCloudDiskPreviewVideoUrl(SearchActivity.this, clsid, item.getResid(), item.getTitle());
                    } else if (Constant.TYPE_RES.equals(item.getType())) {
                        ResItemClickHelper.getPreviewResourceUrl(SearchActivity.this, "" + item.getResid(), item.getTitle());
                    }
                });
            }
        };
        rv.setAdapter(adapter);
    }

    private void search() {
        String keyword = et_keyword.getText().toString().trim();
        // An empty or all-space keyword sends nothing, and the results already shown stay on
        // screen.
        if (keyword.isEmpty()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", keyword);
            // Every search asks for the first page (start 0) of folder id 0. There is no paging,
            // so only what that one response returns is shown.
            jsonObject.put("start", 0);
            jsonObject.put("folderid", 0);
            jsonObject.put("clsid", clsid);
            jsonObject.put("sorttype", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultSubscriber<BaseResponse<CloudDiskFileWithFolder>> subscriber = new DefaultSubscriber<BaseResponse<CloudDiskFileWithFolder>>(this, true) {
            @Override
            protected void onSafeNext(BaseResponse<CloudDiskFileWithFolder> t) {
                // setNewData swaps in the files of this response and drops the earlier results.
                adapter.setNewData(t.getData().getData());
            }
        };
        // The subscriber is handed to the activity's addDisposableObserver before the request is
        // subscribed.
        addDisposableObserver(subscriber);
        // RxSchedulers.io_main is composed in before subscribing, so the adapter is updated from
        // onSafeNext after that scheduling step.
        Rx2AndroidNetworking.post(CloudDiskApiConstant.CLASS_FILE_LIST)
                .addJSONObjectBody(jsonObject)
                .build().getParseObservable(new TypeToken<BaseResponse<CloudDiskFileWithFolder>>() {
        })
                .compose(RxSchedulers.io_main())
                .subscribe(subscriber);
    }
}
