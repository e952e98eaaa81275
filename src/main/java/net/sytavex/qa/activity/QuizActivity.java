/*
 * Provides the screen for composing and publishing a question. The user types text, picks a
 * subject and sometimes a class through ChooseSubjectActivity, and attaches up to MAX_IMG_COUNT
 * images. The images list holds the chosen paths plus a trailing empty string that the flow layout
 * renders as the add tile; picks, deletes and taps all change that list, then call
 * addOrRemoveAddImg and notifyDataChanged. Publishing first checks the text and the subject or
 * class. It then uploads any images, adding a VImage to the description for each file's response,
 * and only after that posts the question as JSON. On success it posts a QuizEvent and closes.
 */
package net.sytavex.qa.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.allen.library.SuperTextView;
import com.bilibili.basicbean.event.QuizEvent;
import com.bilibili.basicbean.file.VImage;
import com.bilibili.basicbean.upload.UploadedImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.builder.MultiUploaderBuilder;
import com.luojilab.component.basiclib.network.upload.dialog.DefaultUploadProgressListener;
import com.luojilab.component.basiclib.utils.imageload.ImageLoadUtils;
import com.luojilab.component.basiclib.utils.util.ScreenUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.luojilab.router.facade.annotation.RouteNode;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.socks.library.KLog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import net.sytavex.qa.R;
import net.sytavex.qa.api.QaApiConstant;
import net.sytavex.qa.bean.Description;
import net.sytavex.qa.bean.QaQuizPublsh;
import net.sytavex.qa.bean.QaSubjectBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 提问界面
 */
@SuppressWarnings("unchecked")
@RouteNode(path = "/quiz", desc = "提问")
public class QuizActivity extends BaseActivity {


    /**选择科目*/
    private final static int CHOOSE_SUBJECT=110;

    /**
     * Request code for the class picker, which opens the same ChooseSubjectActivity as the subject
     * picker but with a type extra.
     */
    private final static int CHOOSE_CLASS=111;


    /**上传图片的最大数量*/
    private final static int MAX_IMG_COUNT=6;

    /**request_code*/
    private final static int REQUEST_CHOOSE_QA_IMAGE=1;

    private static final String TAG ="QuizActivity" ;
    /**
     * 要上传的图片
     */
    private List<String> images;

    private TopBar mTopbar;


    private TagFlowLayout flow;

    /**
     * Built directly over the images list, so any change to images becomes visible once
     * notifyDataChanged is called.
     */
    private TagAdapter<String> tagAdapter;

    /**提问的内容的EditText*/
    private AppCompatEditText mEditQa;
    /**选择科目*/
    private SuperTextView st_subject;
    /**选择班级*/
    private SuperTextView st_class;

    /**用户选择的科目*/
    private QaSubjectBean subjectBean;
    /**用户选择的班级*/
    private QaSubjectBean qaSubject;
    /**用戶的班级*/
    private ArrayList<QaSubjectBean> classList;


    @Override
    protected int getLayoutResId() {
        return R.layout.qa_quiz_act;
    }

    /**
     * Order matters: findView must bind the views before the other steps use them, and initImages
     * must create the list before initFlowLayout hands it to the adapter.
     */
    @Override
    protected void initView() {
        findView();
        initTopView();
        initEditTextScroll();
        initImages();
        initFlowLayout();
    }

    private void findView() {
        mTopbar =  findViewById(R.id.topbar);

        mEditQa = findViewById(R.id.edit_qa);

        flow = findViewById(R.id.flow);

        st_subject=findViewById(R.id.st_subject);
        st_class=findViewById(R.id.st_class);

        // Opens the subject picker; the chosen subject and its class list come back in
        // onActivityResult under CHOOSE_SUBJECT.
        st_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuizActivity.this, ChooseSubjectActivity.class);
                startActivityForResult(intent, CHOOSE_SUBJECT);
            }
        });


        st_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuizActivity.this, ChooseSubjectActivity.class);
                // Type 2 tells this launch apart from the subject launch, which sends no type; the
                // class list from the last subject result is forwarded only when it is not empty.
                intent.putExtra("type",2);
                if(classList!=null&&classList.size()>0){
                    intent.putExtra("classList",classList);
                }
                startActivityForResult(intent, CHOOSE_CLASS);
            }
        });
    }

    private void initImages() {
        images = new ArrayList<>();
        // Starts with only the empty placeholder, so the grid first shows a single add tile.
        images.add("");

    }

    private void initTopView() {
        mTopbar.setCenterText(getSafeString(R.string.quiz));

        mTopbar.setRightText(getSafeString(R.string.publsh), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // The text is trimmed, so input made only of whitespace is rejected as empty.
               String content= mEditQa.getText().toString().trim();
               if(TextUtils.isEmpty(content)){
                    ToastUtils.showShort(getSafeString(R.string.please_input_qa));
                    return ;
                }

               //提问的实体
                QaQuizPublsh qaQuizPublsh = new QaQuizPublsh();

             //提问内容的实体
                Description description = new Description();
                description.setImages(new ArrayList<VImage>());
                description.setText(content);

               // A subject is required. When its result carried more than one class, a class must
               // also be chosen and its clsid is used; otherwise the subject's own clsid is used.
               // For example, with one class the class row is hidden and subjectBean's clsid is
               // sent. parseInt throws on a clsid that is not a number.
               if(subjectBean!=null){
                   if(classList!=null&&classList.size()>1){
                       if(qaSubject==null){
                           ToastUtils.showShort(getSafeString(R.string.qa_please_choose_class));
                           return ;
                       }
                       qaQuizPublsh.setClsid(Integer.parseInt(qaSubject.getClsid()));
                       qaQuizPublsh.setSubject(subjectBean.getSubject());
                   }else{
                       qaQuizPublsh.setClsid(Integer.parseInt(subjectBean.getClsid()));
                       qaQuizPublsh.setSubject(subjectBean.getSubject());
                   }
               }else{
                   ToastUtils.showShort(getSafeString(R.string.qa_please_choose_subject));
                   return ;
               }
                qaQuizPublsh.setDescription(description);

                //发布提问
                FillDescAndUploadImage(qaQuizPublsh);
            }
        });

        mTopbar.setRightTextColor(getResources().getColor(R.color.app_main_color));

    }

    /**
     * EditText内部滑动处理
     */
    private void initEditTextScroll() {
        mEditQa.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // When the text overflows, the parent is asked not to intercept, so a drag scrolls
                // the text rather than the page; ACTION_UP hands interception back. Returning
                // false still lets the EditText handle the touch itself.
                if (view.getId() == R.id.edit_qa) {
                    if (canVerticalScroll(mEditQa)) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * EditText竖直方向是否可以滚动
     *
     * @param editText 需要判断的EditText
     * @return true：可以滚动   false：不可以滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        if (scrollDifference == 0) {
            return false;
        }

        // With content 500 px tall and 300 px visible, the difference is 200: at scrollY 0 the
        // check 0 < 199 holds, and at the bottom scrollY > 0 holds. Short content gives a negative
        // difference, and scrollY 0 then fails both tests.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }


    private void initFlowLayout() {
        tagAdapter = new TagAdapter<String>(images) {
            @Override
            public View getView(FlowLayout parent, final int position, final String url) {

                View view;

                // The empty placeholder inflates the add tile; a real path inflates a thumbnail
                // with a delete button.
                if (TextUtils.isEmpty(url)) {
                    //add Image
                    view = LayoutInflater.from(QuizActivity.this).inflate(R.layout.qa_item_add, parent, false);
                } else {
                    view = LayoutInflater.from(QuizActivity.this).inflate(R.layout.qa_item_delete_image, parent, false);

                    ImageView imageView = view.findViewById(R.id.image);
                    View deleteView = view.findViewById(R.id.iv_delete);

                    ImageLoadUtils.display(imageView, url);

                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // remove(Object) drops only the first matching path, so a duplicated
                            // pick loses one copy per tap. addOrRemoveAddImg then restores the
                            // placeholder if the list had been full.
                            images.remove(url);
                            addOrRemoveAddImg();
                            tagAdapter.notifyDataChanged();
                        }
                    });
                }

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Tiles are square and sized so three fit across the screen minus two px68
                // margins; if px68 were 68 px on a 1080 px screen, each side would be (1080 - 136)
                // / 3 = 314.
                layoutParams.height = layoutParams.width = (ScreenUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.px68) * 2) / 3;
                view.setLayoutParams(layoutParams);
                return view;
            }
        };

        flow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // The placeholder's tile is the add tile. Any other tile opens the gallery, the
                // last one too once MAX_IMG_COUNT real images have dropped the placeholder.
                if (TextUtils.isEmpty(images.get(position))) {
                    //添加按钮
                    UIRouter.getInstance().openUri(QuizActivity.this, "vvstu://media/imagepick", null, REQUEST_CHOOSE_QA_IMAGE);
                } else {
                    // The gallery gets only the real images. Because the placeholder is always
                    // last, the tapped position is also the correct index into the filtered list.
                    List<String> listImages = getSelectImage();

                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("images", (ArrayList<String>) listImages);
                    bundle.putInt("index", position);
                    UIRouter.getInstance().openUri(QuizActivity.this, "vvstu://media/imagegallery", bundle);

                }
                // Returning false does not consume the tap.
                return false;
            }
        });

        flow.setAdapter(tagAdapter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择图片回调
        if (requestCode == REQUEST_CHOOSE_QA_IMAGE && resultCode == RESULT_OK && data != null) {

            Uri uri = data.getParcelableExtra("cutImageUri");

            if (uri == null)
                return;

            KLog.d(TAG,uri.getPath());

            // Inserts before the last element so the placeholder stays last, for example ["a", ""]
            // becomes ["a", "b", ""]. The add tile is only shown while the placeholder exists, so
            // the last element here is the placeholder.
            images.add(images.size() - 1, uri.getPath());

            // After the sixth image the list has seven entries, so this call drops the placeholder
            // and no add tile is shown.
            addOrRemoveAddImg();

            tagAdapter.notifyDataChanged();

        } else if (requestCode==CHOOSE_SUBJECT&&resultCode==RESULT_OK&&data!=null){
             // The class list is replaced by the one for the new subject.
             subjectBean = data.getParcelableExtra("subjectBean");
             classList = data.getParcelableArrayListExtra("classList");
             // A class chosen for an earlier subject does not belong to this one.
             qaSubject = null;
             // The class chosen earlier is cleared, so publishing with a multi-class subject asks
             // for a new class choice.
             st_class.setRightString("");

            String subjectStr =subjectBean.getSubject();
            st_subject.setRightString(subjectStr);

            // The class row is shown only for more than one class, the same threshold the publish
            // check uses.
            if (classList==null||classList.size()<=1){
                st_class.setVisibility(View.GONE);
            }else{
                st_class.setVisibility(View.VISIBLE);
            }

        }else if (requestCode==CHOOSE_CLASS&&resultCode==RESULT_OK&&data!=null){
             // The chosen class is what publishing uses for clsid when the subject has several
             // classes.
             qaSubject = data.getParcelableExtra("qaSubjectBean");
            st_class.setRightString(qaSubject.getClassname());
        }
    }




    /**
     * 添加或者移除添加图片的位置,跟在用户的当前数量有关系
     */
    public void addOrRemoveAddImg() {
        // Over MAX_IMG_COUNT, only a trailing placeholder can push the size past the limit, so it
        // is removed: 6 images plus "" gives 7 entries, and the "" goes. Deleting one of six
        // images leaves five with a real path last, so "" is appended again.
        if (images.size() == 0)
            return;

        if (images.size() > MAX_IMG_COUNT) {
            images.remove(images.size() - 1);
        } else if (!TextUtils.isEmpty(images.get(images.size() - 1))) {
            images.add("");
        }
    }

    /**
     * 过滤添加按钮，返回用户实际添加的图片
     */
    private List<String> getSelectImage() {
        // An empty list is returned as the same list object rather than a copy.
        if (images == null || images.size() == 0)
            return images;
        List<String> listImages = new ArrayList<>();
        for (String url : images) {
            if (!TextUtils.isEmpty(url)) {
                listImages.add(url);
            }
        }
        return listImages;
    }


    /**
     * 上传图片并填充到问题描述中，然后发布问题
     */
    private void FillDescAndUploadImage(final QaQuizPublsh qaQuizPublsh) {

        // Placeholders are filtered out, so only real paths are uploaded.
        List<String> selectImage = getSelectImage();

        // Without images, the upload step is skipped and the question is published at once.
        if (selectImage.size() > 0) {
            //存在需要上传的图片
            MultiUploaderBuilder multiUploaderBuilder = new MultiUploaderBuilder();
            multiUploaderBuilder.setFilePathList(selectImage)
                    .setAllFileType(FileType.JPG)
                    .setSignatureUrl(QaApiConstant.QA_IMAGES_SIGNATURE)
                    .setOnUploadListener(new DefaultUploadProgressListener(this) {
                        @Override
                        public void onUploadSingleFinish(int index, FileType fileType, String response) {
                            super.onUploadSingleFinish(index, fileType, response);
                            KLog.d(TAG,response);
                            // Each file's response is parsed as a BaseResponse wrapping an
                            // UploadedImage, and its fileid is converted to an int for the VImage.
                            BaseResponse<UploadedImage> uploadedImageBaseResponse = new Gson().fromJson(response, new TypeToken<BaseResponse<UploadedImage>>() {
                            }.getType());
                            UploadedImage uploadedImage = uploadedImageBaseResponse.getData();
                            VImage image = new VImage.Builder()
                                    .setFileid(Integer.parseInt(uploadedImage.getFileid()))
                                    .setHeigth(uploadedImage.getHeight())
                                    .setUrl(uploadedImage.getPath())
                                    .setWidth(uploadedImage.getWidth())
                                    .bulider();

                            // Images are added in the order these callbacks arrive; index is not
                            // used to place them.
                            qaQuizPublsh.getDescription().getImages().add(image);
                        }

                        @Override
                        public void onUploadFinish() {
                            // Publishing happens only here, so the description carries the images
                            // added by the per-file callbacks before it.
                            super.onUploadFinish();
                            //上传完成，发布问答
                            publishQuiz(qaQuizPublsh);
                        }
                    })
                    .build()
                    .upload();
        } else {
            //发布提问
            publishQuiz(qaQuizPublsh);
        }
    }


    /**
     * Only delegates to the base class.
     */
    @Override
    protected void reLoginSuccess() {
        super.reLoginSuccess();
    }

    private void publishQuiz(QaQuizPublsh qaQuizPublsh) {

        // On success the user sees a toast, and the QuizEvent lets other EventBus subscribers
        // react to the new question before this screen finishes.
        DefaultSubscriber<BaseResponse> baseResponseDefaultSubscriber = new DefaultSubscriber<BaseResponse>(this, true) {
            @Override
            public void onSafeNext(BaseResponse response) {
                KLog.d(TAG,response.getMsg());
                ToastUtils.showShort(getSafeString(R.string.qa_publish_succd));
                EventBus.getDefault().post(new QuizEvent());
                finish();
            }
        };

        // The subscriber is registered with the base activity before it is subscribed below.
        addDisposableObserver(baseResponseDefaultSubscriber);

        // The QaQuizPublsh, with its description and uploaded images, is sent as the JSON body,
        // and the reply is read as a raw BaseResponse.
        Rx2AndroidNetworking.post(QaApiConstant.API_CREATE_QUESTION_QA)
                .addApplicationJsonBody(qaQuizPublsh)
                .build()
                .getParseObservable(new TypeToken<BaseResponse>() {
                })
                .compose(RxSchedulers.<BaseResponse>io_main())
                .subscribe(baseResponseDefaultSubscriber);


    }
}
