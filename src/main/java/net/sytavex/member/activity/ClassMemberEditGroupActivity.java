/*
 * Screen for creating a member group in a class or editing an existing one, chosen by a group id
 * of 0 (create) or non-zero (edit). On start it reads class id, group id, name and logo from the
 * launch intent and builds a four-column sectioned grid. It then pages members from the
 * group-detail endpoint, filling the adapter's group-id-to-name map that titles each section.
 * Submitting checks name, logo and members. A picked image is uploaded first, and the upload
 * listener then sends the create or edit request with the returned path. A successful create, edit
 * or dissolve posts a ClassMemberGroupEvent with code 1, 2 or 3 and closes the screen.
 */
package net.sytavex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bilibili.basicbean.event.ClassMemberGroupEvent;
import com.bilibili.basicbean.upload.UploadedImage;
import com.classic.common.MultipleStatusView;
import com.coorchice.library.SuperTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.ClearEditText;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baseView.universaladapter.XRecyclerView;
import com.luojilab.component.basiclib.baseView.universaladapter.recyclerview.support.SectionSupport;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.builder.MixUploaderBuilder;
import com.luojilab.component.basiclib.network.upload.dialog.DefaultUploadProgressListener;
import com.luojilab.component.basiclib.utils.dialog.MaterialDialogUtils;
import com.luojilab.component.basiclib.utils.imageload.ImageLoadUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.sytavex.member.R;
import net.sytavex.member.adapter.EditGroupNewAdapter;
import net.sytavex.member.api.MeApiConstant;
import net.sytavex.member.bean.GroupRequest;
import net.sytavex.member.bean.Members;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassMemberEditGroupActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    /**
     * Request code for the image picker opened from the header; onActivityResult only accepts
     * results carrying this code.
     */
    private static final int REQUEST_CHOOSE_ME_IMAGE = 8;
    /**
     * Class id from the intent, 0 when absent; sent with the detail and create requests.
     */
    int clsid;
    private List<Members> membersList = new ArrayList<>();
    private TopBar mTopBar;
    private XRecyclerView mRv;
    private MultipleStatusView mMsv;
    private SmartRefreshLayout srf;
    private EditGroupNewAdapter editGroupAdapter;
    private SuperTextView mTvEditGroup;
    private SuperTextView mTvModifyGroup;
    private LinearLayout mLlBtGroup;
    /**
     * Group id from the intent: 0 selects create mode, any other value edits that group and marks
     * its current members as kept.
     */
    private int groupid;
    /**
     * Paging offset sent as "start". It is reset to 0 on refresh and advanced by the size of each
     * non-empty page.
     */
    private int start = 0;
    private CircleImageView iv_group_logo;
    private String groupName;
    /**
     * Logo URL from the intent, overwritten with the uploaded path once an upload finishes.
     */
    private String logo;
    private RelativeLayout rl_group_img;
    /**
     * Set only by a successful picker result; non-null means a new image must be uploaded before
     * saving.
     */
    private Uri cutImageUri;
    /**
     * Read by the upload listener after the upload ends to choose between the create and edit
     * requests.
     */
    private boolean isCreate = false;
    private ClearEditText et_name;
    /**
     * Written by the listener for each finished file and read when the whole upload finishes.
     */
    private UploadedImage uploadedImage;

    /**
     * The extra keys here must match those read in getIntentData; passing groupid 0 opens the
     * screen in create mode.
     */
    public static Intent getLaunchIntent(Context context, int clsid, int groupid, String groupName, String logo) {
        Intent intent = new Intent(context, ClassMemberEditGroupActivity.class);
        intent.putExtra("clsid", clsid);
        intent.putExtra("tag_group_id", groupid);
        intent.putExtra("tag_name", groupName);
        intent.putExtra("tag_url", logo);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.me_member_edit_group_activity;
    }

    /**
     * findView runs first because every later step uses its views. getIntentData must precede
     * initTopView and initRcy because groupid picks the mode and is handed to the adapter. initRcy
     * must precede getGroupDetail because the response handler uses editGroupAdapter.
     */
    @Override
    protected void initView() {
        findView();
        getIntentData();
        initTopView();
        initRcy();
        initSmartRefreshLayout();
        getGroupDetail();
    }

    private void findView() {
        mTopBar = findViewById(R.id.topBar);
        mRv = findViewById(R.id.rv);
        mMsv = findViewById(R.id.msv);
        srf = findViewById(R.id.srf);
        mTvEditGroup = findViewById(R.id.tv_edit_group);
        mTvModifyGroup = findViewById(R.id.tv_modify_group);
        mLlBtGroup = findViewById(R.id.ll_bt_group);
        mTvEditGroup.setOnClickListener(this);
        mTvModifyGroup.setOnClickListener(this);
        // The loading view stays up until the first detail response switches to content or empty.
        mMsv.showLoading();
    }

    private void getGroupDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clsid", clsid);
            jsonObject.put("groupid", groupid);
            jsonObject.put("start", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultSubscriber<BaseResponse<List<Members>>> subscriber = new DefaultSubscriber<BaseResponse<List<Members>>>(this, false) {
            @Override
            public void onSafeNext(BaseResponse<List<Members>> response) {
                // Server-side member count, compared with start below to decide whether another
                // page exists.
                int total = response.getTotal();
                mLlBtGroup.setVisibility(View.VISIBLE);
                List<Members> dataList = response.getData();
                mMsv.showContent();
                if (dataList != null && dataList.size() > 0) {
                    int groupId;
                    for (int i = 0; i < dataList.size(); i++) {
                        Members members = dataList.get(i);
                        groupId = members.getGroupid();
                        // Members with group id 0 are labelled with the no-group string so their
                        // section header has a title.
                        if (groupId == 0) {
                            members.setGroupname(getString(R.string.no_group_member));
                        }
                        //组id对于组名
                        if (null == editGroupAdapter.getGroupIdToNameMap().get(groupId)) {
                            editGroupAdapter.getGroupIdToNameMap().put(groupId, members.getGroupname());
                        }

                        // Only in edit mode: members already in the edited group go into the kept
                        // list, which editGroup sends along with newly added ids.
                        if (groupid != 0) {
                            if (groupId == groupid) {
                                editGroupAdapter.getNotDeleteUserList().add(members.getUserid());
                            }
                        }
                    }
                    // For example, with total 45 and pages of 20, start goes 0, 20, 40, 45;
                    // load-more stays enabled until start reaches 45.
                    start += dataList.size();
                    // Only a pull-to-refresh is in the Refreshing state, so it replaces the list.
                    // The first load and every load-more go to the else branch and append.
                    if (srf.getState() == RefreshState.Refreshing) {
                        srf.finishRefresh();
                        editGroupAdapter.replaceAll(dataList);
                    } else {
                        srf.finishLoadMore();
                        editGroupAdapter.addAll(dataList);
                    }

                    if (start < total) {
                        srf.setEnableLoadMore(true);
                    } else {
                        srf.setEnableLoadMore(false);
                    }

                } else {
                    // An empty or missing page ends the refresh or load-more. Only a refresh clears
                    // what is shown; earlier pages stay after a load-more.
                    if (srf.getState() == RefreshState.Refreshing) {
                        srf.finishRefresh();
                        editGroupAdapter.clear();
                    } else {
                        srf.finishLoadMore();
                    }
                }
                // Checked after both branches, so a list that is still empty hides the action
                // buttons, disables both gestures and shows the empty view.
                if (editGroupAdapter.getAll().size() == 0) {
                    srf.setEnableRefresh(false);
                    srf.setEnableLoadMore(false);
                    mLlBtGroup.setVisibility(View.GONE);
                    mMsv.showEmpty();
                }
            }
        };
        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(MeApiConstant.ME_GROUP_DETAIL).addJSONObjectBody(jsonObject)
                .build().getParseObservable(new TypeToken<BaseResponse<List<Members>>>() {
        }).compose(RxSchedulers.io_main()).subscribe(subscriber);
    }


    /**
     * The create request carries the class id, the trimmed name, only the newly selected user ids
     * and the logo path.
     */
    private void createGroup(String picPath) {
        GroupRequest groupRequest = new GroupRequest();
        groupRequest.setClsid(clsid);
        groupRequest.setGroupname(et_name.getText().toString().trim());
        groupRequest.setUserids(editGroupAdapter.getAddUserList());
        groupRequest.setLogo(picPath);
        DefaultSubscriber<BaseResponse> subscriber = new DefaultSubscriber<BaseResponse>(this, true) {
            @Override
            public void onSafeNext(BaseResponse baseResponse) {
                ToastUtils.showShort(getString(R.string.create_success));
                ImageLoadUtils.display(iv_group_logo, logo);
                // Code 1 tells subscribers a group was created; edit posts 2 and dissolve posts 3.
                EventBus.getDefault().post(new ClassMemberGroupEvent(1));
                finish();
            }
        };
        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(MeApiConstant.ME_CREATE_GROUP).addApplicationJsonBody(groupRequest)
                .build().getParseObservable(new TypeToken<BaseResponse>() {
                }).compose(RxSchedulers.io_main()).subscribe(subscriber);
    }

    /**
     * Edit sends the full membership: kept ids followed by added ids. For example, kept [5, 7] and
     * added [9] give [5, 7, 9]. The request uses the group id in place of the class id.
     */
    private void editGroup(String picPath) {
        List<Integer> ids = new ArrayList<>();
        ids.addAll(editGroupAdapter.getNotDeleteUserList());
        ids.addAll(editGroupAdapter.getAddUserList());
        GroupRequest groupRequest = new GroupRequest();
        groupRequest.setGroupid(groupid);
        groupRequest.setGroupname(et_name.getText().toString().trim());
        groupRequest.setUserids(ids);
        groupRequest.setLogo(picPath);
        DefaultSubscriber<BaseResponse> subscriber = new DefaultSubscriber<BaseResponse>(this, true) {
            @Override
            public void onSafeNext(BaseResponse baseResponse) {
                ToastUtils.showShort(getString(R.string.modify_success));
                EventBus.getDefault().post(new ClassMemberGroupEvent(2));
                finish();
            }
        };
        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(MeApiConstant.ME_EDIT_GROUP).addApplicationJsonBody(groupRequest)
                .build().getParseObservable(new TypeToken<BaseResponse>() {
                }).compose(RxSchedulers.io_main()).subscribe(subscriber);
    }


    private void getIntentData() {
        Intent intent = getIntent();
        // Missing ids default to 0, so a missing group id yields create mode. Missing strings stay
        // null and are skipped by addHeaderData.
        clsid = intent.getIntExtra("clsid", 0);
        groupid = intent.getIntExtra("tag_group_id", 0);
        groupName = intent.getStringExtra("tag_name");
        logo = intent.getStringExtra("tag_url");

    }

    private void initSmartRefreshLayout() {
        srf.setRefreshHeader(new MaterialHeader(this));
        srf.setRefreshFooter(new ClassicsFooter(this));
        srf.setOnRefreshListener(this);
        srf.setOnLoadMoreListener(this);
    }

    /**
     * Section titles come from the group-id-to-name map. The response handler fills it before
     * replaceAll or addAll, so the titles exist when rows bind.
     */
    private void initRcy() {
        SectionSupport<Members> mSectionSupport = new SectionSupport<Members>() {
            @Override
            public int sectionHeaderLayoutId() {
                return R.layout.me_item_name;
            }

            @Override
            public int sectionTitleTextViewId() {
                return R.id.tv_group_name;
            }

            @Override
            public String getTitle(Members members) {
                return editGroupAdapter.getGroupIdToNameMap().get(members.getGroupid());
            }
        };
        editGroupAdapter = new EditGroupNewAdapter(this, R.layout.me_item_edit_group_member, membersList, mSectionSupport, groupid);
        mRv.setIAdapter(editGroupAdapter);
        // addHeader also assigns rl_group_img, so it must run before that view's click listener is
        // set below.
        mRv.addHeaderView(addHeader());
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows are laid out in four columns; every view type not listed below takes one
                // column, putting four members on a row.
                int viewType = mRv.getAdapter().getItemViewType(position);
                // special view types take the whole row
                switch (viewType) {
                    case 0:
                    case Integer.MIN_VALUE:
                    case Integer.MIN_VALUE + 1:
                    case Integer.MAX_VALUE - 1:
                    case Integer.MAX_VALUE:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        mRv.setLayoutManager(mGridLayoutManager);
        rl_group_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image picker through the router with the request code, so the chosen
                // image returns through onActivityResult.
                UIRouter.getInstance().openUri(ClassMemberEditGroupActivity.this, "vvstu://media/imagepick", null, REQUEST_CHOOSE_ME_IMAGE);
            }
        });
    }

    private View addHeader() {

        View header = getLayoutInflater().inflate(R.layout.me_member_header, null);
        iv_group_logo = header.findViewById(R.id.iv_group_logo);
        rl_group_img = header.findViewById(R.id.rl_group_img);
        et_name = header.findViewById(R.id.et_name);
        addHeaderData(iv_group_logo, et_name);
        return header;
    }

    private void addHeaderData(CircleImageView iv_group_logo, ClearEditText et_name) {
        // Fields are prefilled only when the intent supplied values, so create mode starts with an
        // empty name and no logo.
        if (!TextUtils.isEmpty(groupName)){
            et_name.setText(groupName);
        }
        if (!TextUtils.isEmpty(logo)) {
            ImageLoadUtils.display(iv_group_logo,logo);
        }
    }

    private boolean groupZero() {
        return groupid == 0;
    }

    private void initTopView() {
        // In create mode the main button creates and the modify button is hidden. In edit mode the
        // main button dissolves the group and the modify button saves changes.
        if (groupZero()) {
            mTopBar.setCenterText(getString(R.string.creator_group));
            mTvEditGroup.setText(getString(R.string.creator_group));
            mTvModifyGroup.setVisibility(View.GONE);
        } else {
            mTopBar.setCenterText(getString(R.string.edit_group));
            mTvEditGroup.setText(getString(R.string.dissolve_group));
        }
    }

    private void dismissGroup() {
        // The dissolve request is sent only from the confirmation dialog's callback, not directly
        // from the button.
        MaterialDialogUtils.warn(this, getString(R.string.dissolve_group), getString(R.string.ensure_to_dissolve_this_group), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dismissRequest();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, or a null data intent, keeps the previous selection; the stored uri
        // later decides whether saving uploads.
        if (requestCode == REQUEST_CHOOSE_ME_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                cutImageUri = data.getParcelableExtra("cutImageUri");
                ImageLoadUtils.display(iv_group_logo,cutImageUri.getPath());
            }
        }
    }

    /**
     * Dissolving needs only the group id; on success it posts code 3 and closes the screen.
     */
    private void dismissRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupid", groupid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultSubscriber<BaseResponse> subscriber = new DefaultSubscriber<BaseResponse>(this, true) {
            @Override
            public void onSafeNext(BaseResponse baseResponse) {
                ToastUtils.showShort(getString(R.string.dissolve_group_success));
                EventBus.getDefault().post(new ClassMemberGroupEvent(3));
                finish();
            }
        };
        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(MeApiConstant.ME_DELETE_GROUP).addJSONObjectBody(jsonObject)
                .build().getParseObservable(new TypeToken<BaseResponse>() {
        }).compose(RxSchedulers.io_main()).subscribe(subscriber);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting the offset makes the request fetch the first page, which the Refreshing branch
        // then uses to replace the list.
        start = 0;
        getGroupDetail();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The offset is left as is, so the next page is fetched and appended.
        getGroupDetail();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_edit_group) {
            if (groupZero()) {
                if (checkInfo()) {
                    // The flag is set before uploading because the listener reads it only when the
                    // upload finishes.
                    isCreate = true;
                    upLoad(cutImageUri.getPath());
                }
            } else {
                dismissGroup();
            }
        } else if (v.getId() == R.id.tv_modify_group) {
            if (checkInfo()) {
                isCreate = false;
                // Without a newly picked image the upload is skipped and the current logo string
                // is sent unchanged.
                if (cutImageUri != null){
                    upLoad(cutImageUri.getPath());
                }else {
                    editGroup(logo);
                }
            }
        }
    }

    private void upLoad(String path) {
        // Builds three one-element arrays (file path, JPG type, signature URL), so each upload
        // sends exactly one file.
        String[] filePathArr = getFilePathArr(path);
        String[] signUrlArr = getSignArr();
        FileType[] fileTypeArr = getFileTypeArr();

        MixUploaderBuilder mixUploaderBuilder = new MixUploaderBuilder().
                setFilePathArr(filePathArr).
                setFileTypeArr(fileTypeArr).
                setSignatureUrlArr(signUrlArr).
                setOnUploadListener(new uploadListener(this));
        mixUploaderBuilder.build().upload();
    }


    private FileType[] getFileTypeArr() {
        return new FileType[]{FileType.JPG};
    }

    private String[] getSignArr() {
        return new String[]{MeApiConstant.ME_UPDATE_AVATAR};
    }

    private String[] getFilePathArr(String path) {
        return new String[]{path};
    }

    private boolean checkInfo() {
        // Checks run in order: a logo (existing or picked), a non-blank name, then at least one
        // kept or added member. The first failure shows its toast and returns false.
        if (TextUtils.isEmpty(logo) && cutImageUri == null) {
            ToastUtils.showShort(getString(R.string.please_choose_class_logo));
            return false;
        } else if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            ToastUtils.showShort(getString(R.string.please_input_group_name));
            return false;
        } else if (editGroupAdapter.getAddUserList().size() == 0 && editGroupAdapter.getNotDeleteUserList().size() == 0) {
            ToastUtils.showShort(getString(R.string.please_choose_group_member));
            return false;
        } else {
            return true;
        }
    }

    /**
     * An inner class, so it can store uploadedImage on the activity and read isCreate there.
     */
    private class uploadListener extends DefaultUploadProgressListener {

        public uploadListener(FragmentActivity context) {
            super(context);
        }

        @Override
        public void onUploadSingleFinish(int currentUploadIndex, FileType currentType, String result) {
            super.onUploadSingleFinish(currentUploadIndex, currentType, result);

            Gson gson = new Gson();
            // Each file's JSON response is parsed into an UploadedImage; with a single file, this
            // parse supplies the path used below.
            BaseResponse<UploadedImage> uploadImageBaseResponse = gson.fromJson(result, new TypeToken<BaseResponse<UploadedImage>>() {
            }.getType());
            uploadedImage = uploadImageBaseResponse.getData();
        }

        @Override
        public void onUploadFinish() {
            super.onUploadFinish();
            // The uploaded path replaces logo before the request is sent, then isCreate picks
            // between createGroup and editGroup.
            logo = uploadedImage.getPath();
            if (isCreate) {
                createGroup(uploadedImage.getPath());
            } else {
                editGroup(uploadedImage.getPath());
            }
        }
    }
}
