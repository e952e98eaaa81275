/*
 * Shows a bottom-anchored dialog where the user types an answer to a question, attaches picked
 * images and submits them. newInstance stores the question id in the arguments, and onViewCreated
 * reads it back, binds the views and builds a horizontal strip backed by the shared mediaList.
 * Picking an image returns through onActivityResult, which appends a local picture to that list.
 * On submit, a QaQuizPublsh is built and either posted at once or posted after every attachment
 * has been uploaded; each uploaded JPG adds an image entry to that same object. Every network
 * observer is collected so onDestroy can dispose it.
 */
package net.sytavex.qa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bilibili.basicbean.event.WiriteAnswerEvent;
import com.bilibili.basicbean.file.IMedia;
import com.bilibili.basicbean.file.MediaLocalPic;
import com.bilibili.basicbean.file.VImage;
import com.bilibili.basicbean.upload.UploadedImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.ObserverReporter;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.builder.MixUploaderBuilder;
import com.luojilab.component.basiclib.network.upload.dialog.DefaultUploadProgressListener;
import com.luojilab.component.basiclib.network.upload.upload.IUpload;
import com.luojilab.component.basiclib.utils.util.BaseUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.socks.library.KLog;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import net.sytavex.qa.R;
import net.sytavex.qa.adapter.AnswerMediaChooseAdapter;
import net.sytavex.qa.api.QaApiConstant;
import net.sytavex.qa.bean.Description;
import net.sytavex.qa.bean.QaQuizPublsh;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnClickListener so the close and submit views share one onClick, which dispatches on
 * the view id.
 */
public class WriteAnswerFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "WriteAnswerFragment";
    /**
     * Handed to the adapter's constructor together with the list; any cap on attachments is
     * applied by the adapter.
     */
    private static final int MAXCOUNT = 5;
    private AppCompatTextView mTvClose;
    private AppCompatEditText mEtWriteAnswer;
    private RecyclerView mRvFile;
    private AppCompatTextView mTvSubmit;
    private AnswerMediaChooseAdapter answerMediaChooseAdapter;
    /**
     * The adapter receives this same list instance, so adding or removing here and then calling
     * notifyDataSetChanged refreshes the strip. Its order also fixes the index order of the three
     * upload arrays.
     */
    private List<IMedia> mediaList = new ArrayList<>();
    /**
     * Sent with the picker request in addFile and matched again in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_QA_IMAGE = 1;
    private ObserverReporter observerReporter;
    /**
     * Created anew on each submit, filled by ResponseData during uploads, and read by
     * onUploadFinish, so upload callbacks depend on the assignment made in onClick.
     */
    private QaQuizPublsh qaQuizPublsh;

    /**
     * Stays 0 when no arguments are set, and 0 also sends submit straight to publishing.
     */
    int questionId;

    public static WriteAnswerFragment newInstance(int questionId) {
        WriteAnswerFragment fragment = new WriteAnswerFragment();
        Bundle bundle = new Bundle();
        // Stored under "tag_id", the key that onViewCreated reads back.
        bundle.putInt("tag_id", questionId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart. It is pinned to the bottom at full width, and its
        // background is cleared so only the inflated layout's own background shows.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qa_write_answer_act, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment_warp_content);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Falls back to 0 when the key is missing.
            questionId = args.getInt("tag_id",0);
        }
        // Must run before initRecyclerView, which uses mRvFile and needs it bound.
        findView(view);
        initRecyclerView();

    }


    private void findView(View view) {
        mTvClose = view.findViewById(R.id.tv_close);
        mEtWriteAnswer = view.findViewById(R.id.et_write_answer);
        mRvFile = view.findViewById(R.id.rv_file);
        mTvSubmit = view.findViewById(R.id.tv_submit);

        mTvClose.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
    }

    private void initRecyclerView() {
        // 初始化图片列表
        answerMediaChooseAdapter = new AnswerMediaChooseAdapter(mediaList, getActivity(), MAXCOUNT);
        answerMediaChooseAdapter.setOnItemClickListener(new AnswerMediaChooseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter's view type for the tapped position decides the action; for an image
                // cell, the position is used directly as an index into mediaList.
                switch (answerMediaChooseAdapter.getItemViewType(position)) {
                    // 0: 图片项, 1: 添加项
                    case AnswerMediaChooseAdapter.TYPE_ITEM:
                        IMedia media = mediaList.get(position);
                        openImage(media);
                        break;
                    case AnswerMediaChooseAdapter.TYPE_ADD:
                        addFile();
                        break;
                }
            }

            @Override
            public void onItemDelete(View view, int position) {
                mediaList.remove(position);
                answerMediaChooseAdapter.notifyDataSetChanged();
            }
        });
        mRvFile.setAdapter(answerMediaChooseAdapter);
        mRvFile.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }


    /**
     * Keeps only the items BaseUtils.isPic accepts and opens the gallery at the tapped item's
     * index within that filtered list. For example, with [picture A, video B, picture C], tapping
     * C sends urls [A, C] and index 1; an item not in the filtered list gives indexOf -1.
     */
    private void openImage(IMedia media) {
        //获取所有图片
        ArrayList<IMedia> images = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            IMedia item = mediaList.get(i);
            if (BaseUtils.isPic(item)) {
                images.add(item);
            }
        }
        if (images.size() > 0) {
            Bundle bundle = new Bundle();
            // The cast holds because getImages builds an ArrayList.
            bundle.putStringArrayList("images", (ArrayList<String>) getImages(images));
            bundle.putInt("index", images.indexOf(media));
            UIRouter.getInstance().openUri(getActivity(), "vvstu://media/imagegallery", bundle);
        }

    }

    /**
     * Maps each item to its url in order; a null or empty input gives an empty list.
     */
    private List<String> getImages(List<IMedia> mediaList) {
        List<String> result = new ArrayList<>();
        if (mediaList != null && mediaList.size() > 0) {
            for (int i = 0; i < mediaList.size(); i++) {
                result.add(mediaList.get(i).getUrl());
            }
        }
        return result;
    }

    private void addFile() {
        //打开图片选择
        UIRouter.getInstance().openUri(getActivity(), "vvstu://media/imagepick", null, REQUEST_CHOOSE_QA_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code with RESULT_OK is handled, so a cancelled pick leaves the list
        // unchanged.
        if (requestCode == REQUEST_CHOOSE_QA_IMAGE && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                // The cropped image's URI comes under "cutImageUri"; its path becomes the item's
                // url, which later serves as the upload file path.
                Uri uri = data.getParcelableExtra("cutImageUri");
                MediaLocalPic mediaItem = new MediaLocalPic();
                mediaItem.setUrl(uri.getPath());
                // "04" is the type that getSignArr maps to the image signature URL and
                // getFileTypeArr maps to FileType.JPG.
                mediaItem.setType("04");
                mediaList.add(mediaItem);
                answerMediaChooseAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_close) {
            this.dismiss();
        } else if (view.getId() == R.id.tv_submit) {
            // Trimming makes whitespace-only text count as empty, so submission is refused only
            // when there is neither text nor an attachment.
            String content = mEtWriteAnswer.getText().toString().trim();
            if (TextUtils.isEmpty(content) && (mediaList == null || mediaList.size() == 0)) {
                ToastUtils.showShort(getString(R.string.please_input_answer));
                return;
            }
            // A new object per click keeps images from an earlier attempt out; its image list
            // starts empty and is filled by the upload callbacks.
            qaQuizPublsh = new QaQuizPublsh();

            Description description = new Description();
            description.setImages(new ArrayList<VImage>());
            description.setText(content);

            qaQuizPublsh.setQuestionid(questionId);
            qaQuizPublsh.setDescription(description);

            //没有附件就直接发布，否则先上传
            if (questionId == 0 || mediaList == null || mediaList.size() <= 0) {
                publishQuiz(qaQuizPublsh);
            } else {
                upload(new uploadListener(getActivity()));
            }
        }
    }


    private void publishQuiz(final QaQuizPublsh qaQuizPublsh) {
        // On success it logs the message, shows a toast, posts a WiriteAnswerEvent on the default
        // EventBus for other subscribers, and closes the dialog.
        DefaultSubscriber<BaseResponse> observer = new DefaultSubscriber<BaseResponse>(getActivity(), true) {
            @Override
            public void onSafeNext(BaseResponse baseResponse) {
                KLog.d(TAG, baseResponse.getMsg());
                ToastUtils.showShort(getString(R.string.qa_publish_succd));
                EventBus.getDefault().post(new WiriteAnswerEvent());
                WriteAnswerFragment.this.dismiss();
            }
        };
        // Registered before subscribing so onDestroy can dispose a request that is still running.
        addDisposableObserver(observer);
        // The body is serialized from the publish object, and the reply is parsed as a plain
        // BaseResponse.
        Rx2AndroidNetworking.post(QaApiConstant.STU_QUESTION_SUBMIT)
                .addApplicationJsonBody(qaQuizPublsh)
                .build()
                .getParseObservable(new TypeToken<BaseResponse>() {
                })
                .compose(RxSchedulers.<BaseResponse>io_main())
                .subscribe(observer);
    }


    public void addDisposableObserver(DisposableObserver observer) {
        // Created lazily; observers accumulate over the fragment's whole lifetime.
        if (observerReporter == null) {
            observerReporter = new ObserverReporter();
        }
        observerReporter.addDisposableObserver(observer);
    }

    private void ResponseData(FileType fileType, String content) {
        // Only JPG results are parsed, so other file types add nothing to the description.
        if (fileType == FileType.JPG) {
            //服务器端返回上传图片的图片ID：FileID
            BaseResponse<UploadedImage> response = new Gson().fromJson(content, new TypeToken<BaseResponse<UploadedImage>>() {
            }.getType());
            UploadedImage uploadedImage = response.getData();
            // The server's fileid string is converted with Integer.parseInt; entries are appended
            // in the order the per-file callbacks arrive.
            VImage vImage = new VImage.Builder().setFileid(Integer.parseInt(uploadedImage.getFileid()))
                    .setHeigth(uploadedImage.getHeight())
                    .setUrl(uploadedImage.getPath())
                    .setWidth(uploadedImage.getWidth())
                    .bulider();
            qaQuizPublsh.getDescription().getImages().add(vImage);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (observerReporter != null) {
            // Disposing here stops pending publish callbacks from toasting or dismissing after the
            // fragment is destroyed.
            observerReporter.dispose();
        }
    }


    private void upload(IUpload.OnUploadListener uploadListener) {
        //文件路径
        String[] filePathArr = getFilePathArr();
        //签名地址
        String[] signatureUrlArr = getSignArr();
        //文件类型
        FileType[] fileTypeArr = getFileTypeArr();
        //构建混合上传器
        IUpload uploader = new MixUploaderBuilder()
                .setFilePathArr(filePathArr)
                .setFileTypeArr(fileTypeArr)
                .setSignatureUrlArr(signatureUrlArr)
                .setOnUploadListener(uploadListener)
                .build();

        uploader.upload();
    }

    @NonNull
    private String[] getFilePathArr() {
        String[] filePathArr = new String[mediaList.size()];
        for (int i = 0; i < mediaList.size(); i++) {
            IMedia item = mediaList.get(i);
            String fileUrl = item.getUrl();
            filePathArr[i] = fileUrl;
        }
        return filePathArr;
    }

    @NonNull
    private String[] getSignArr() {
        String[] signatureUrlArr = new String[mediaList.size()];
        for (int i = 0; i < mediaList.size(); i++) {
            IMedia item = mediaList.get(i);
            String type = item.getType();
            // "04": 图片, "05": 视频, "06": 音频
            switch (type) {
                case "04":
                    signatureUrlArr[i] = QaApiConstant.TEA_ANSWER_IMAGES_SIGNATURE;
                    break;
                case "05":
                    signatureUrlArr[i] = QaApiConstant.TEA_ANSWER_VIDEO_SIGNATURE;
                    break;
                case "06":
                    signatureUrlArr[i] = QaApiConstant.TEA_ANSWER_ADUIO_SIGNATURE;
                    break;
            }
        }
        return signatureUrlArr;
    }

    @NonNull
    private FileType[] getFileTypeArr() {
        FileType[] fileTypeArr = new FileType[mediaList.size()];
        for (int i = 0; i < mediaList.size(); i++) {
            IMedia item = mediaList.get(i);
            String type = item.getType();
            switch (type) {
                case "04":
                    fileTypeArr[i] = FileType.JPG;
                    break;
                case "05":
                    fileTypeArr[i] = FileType.VIDEO;
                    break;
                case "06":
                    fileTypeArr[i] = FileType.AUDIO;
                    break;
                // Unlike the signature array, every unknown type still gets a value here,
                // FileType.FILE.
                default:
                    fileTypeArr[i] = FileType.FILE;
            }
        }
        return fileTypeArr;
    }


    /**
     * Bridges uploader callbacks to the fragment: each finished file goes to ResponseData, and the
     * end of the whole batch triggers publishQuiz.
     */
    private class uploadListener extends DefaultUploadProgressListener {

        public uploadListener(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public void onUploadSingleFinish(int index, FileType fileType, String content) {
            // The base behaviour runs first; the index is not used here.
            super.onUploadSingleFinish(index, fileType, content);
            ResponseData(fileType, content);
        }

        @Override
        public void onUploadFinish() {
            super.onUploadFinish();
            // Publishing waits for the whole batch so the description already holds every uploaded
            // image entry.
            publishQuiz(qaQuizPublsh);
        }
    }
}
