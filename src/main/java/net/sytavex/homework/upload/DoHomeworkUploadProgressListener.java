/*
 * Shows a progress dialog during a multi-file homework upload and tells the caller about two
 * milestones: the image files are done, and every file is done. The uploader calls onUploadStart,
 * then onUploadSingleStart, onUploadProgress and onUploadSingleFinish for each file, then
 * onUploadFinish. realIndex counts finished files across these calls and is checked against
 * imageCount and audioCount. Per-file dialog updates are posted to the activity's decor view so
 * they run on the UI thread. Dismissing the dialog cancels an unfinished upload and clears the
 * activity and dialog references through destroy().
 */
package net.sytavex.homework.upload;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.dialog.DefaultUploadProgressDialogFragment;
import com.luojilab.component.basiclib.network.upload.upload.IUpload;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.socks.library.KLog;

/**
 * @Description 作业上传进度监听<p>
 */
public class DoHomeworkUploadProgressListener implements IUpload.OnUploadListener {
    private static final String TAG = "DefaultUploadProgressListener";

    private FragmentActivity activity;
    private DefaultUploadProgressDialogFragment dialogFragment;
    private IUpload iUpload;
    /**
     * Becomes true only when realIndex reaches imageCount + audioCount. It stops the dismiss
     * listener from cancelling an upload that has already completed.
     */
    private boolean isUploadFinished;
    /**
     * Counts finished files on its own and does not use the uploader's currentIndex. It is reset
     * to 0 when a new dialog is created and again when the dialog is dismissed.
     */
    private int realIndex;
    /**
     * onUploadFinish treats reaching exactly this many finished files as the end of the image
     * phase.
     */
    private int imageCount;
    private int audioCount;
    private OnDoHomeworkUploadListener onDoHomeworkUploadListener;

    /**
     * onImageUploadFinish fires when a finish arrives with exactly imageCount files done and the
     * total not yet reached. onAllUploadFinish fires once all imageCount + audioCount files are
     * done.
     */
    public interface OnDoHomeworkUploadListener {
        void onImageUploadFinish();

        void onAllUploadFinish();
    }

    public DoHomeworkUploadProgressListener(FragmentActivity activity, int imageCount, int audioCount, OnDoHomeworkUploadListener onDoHomeworkUploadListener) {
        this.activity = activity;
        this.imageCount = imageCount;
        this.audioCount = audioCount;
        this.onDoHomeworkUploadListener = onDoHomeworkUploadListener;
    }

    @Override
    public void onUploadStart() {
        // Only a start with no live dialog creates and shows one. A later onUploadStart while the
        // dialog exists keeps that dialog and leaves realIndex untouched.
        if (dialogFragment == null) {
            realIndex = 0;
            dialogFragment = DefaultUploadProgressDialogFragment.newInstance();
            dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dialog is dismissed both on completion and when the user closes it.
                    // cancelUpload runs only in the second case. destroy() then nulls activity and
                    // dialogFragment, so later posted updates are skipped.
                    realIndex = 0;
                    if (iUpload != null && !isUploadFinished) {
                        iUpload.cancelUpload();
                    }
                    destroy();
                }
            });
            dialogFragment.show(activity.getSupportFragmentManager(), getClass().getSimpleName());
        }
    }

    @Override
    public void onUploadSingleStart(final IUpload iUpload, int currentIndex, int totalCount, FileType type) {
        // Keeps the latest uploader so the dismiss listener can cancel it.
        this.iUpload = iUpload;
        if (activity != null) {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (dialogFragment != null) {
                        // The tip uses realIndex + 1. After two finished files it names the third
                        // file.
                        dialogFragment.setTips("正在上传第" + (realIndex + 1) + "个文件");
                    }
                }
            });
        }
    }

    @Override
    public void onUploadProgress(final int currentIndex, final int totalCount, final long writeLength, final long totalLength, final float progress, final long speed) {
        if (activity != null) {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (dialogFragment != null) {
                        dialogFragment.setProgress(writeLength, totalLength, progress, speed);
                    }
                }
            });
        }
    }

    @Override
    public void onUploadSingleFinish(int currentIndex, FileType type, String url) {
        // Incremented on the calling thread before the reset is posted, so onUploadFinish sees the
        // new count even though the dialog reset runs later on the UI thread.
        realIndex++;
        if (activity != null) {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (dialogFragment != null) {
                        // Clears the per-file progress before the next file starts.
                        dialogFragment.reset();
                    }
                }
            });
        }
    }

    @Override
    public void onUploadFinish() {
        // Example with imageCount 3 and audioCount 2: a finish at realIndex 3 reports that images
        // are done and keeps the dialog open; a finish at 5 marks completion, dismisses the dialog
        // and reports that all files are done. With audioCount 0, the first branch matches at 3,
        // so onImageUploadFinish never fires. A finish at any other count does nothing.
        if (realIndex == imageCount + audioCount) {
            //全部文件都上传完
            isUploadFinished = true;
            //关闭进度弹窗
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }

            if (onDoHomeworkUploadListener != null) {
                onDoHomeworkUploadListener.onAllUploadFinish();
            }
        } else {
            //上传图片结束
            if (realIndex == imageCount) {
                if (onDoHomeworkUploadListener != null) {
                    onDoHomeworkUploadListener.onImageUploadFinish();
                }
            }
        }
    }

    @Override
    public void onUploadError(WrapperException e) {
        // The re-login route is opened before dismiss, because the dismiss listener's destroy()
        // nulls activity. In both branches, dismissing cancels the unfinished upload through that
        // listener. Other error codes show the message as a toast.
        switch (e.getCode()) {
            case BaseResponse.TOKEN_EXPIRED:
                UIRouter.getInstance().openUri(activity, "vvstu://account/tokenexpire", null, Constant.REQUEST_CODE_RE_LOGIN);
                dialogFragment.dismiss();
                break;
            default:
                ToastUtils.showShort(e.getMessage());
                dialogFragment.dismiss();
                break;
        }
    }

    /**
     * Drops only the activity and dialog references. iUpload, the counts and isUploadFinished are
     * kept.
     */
    public void destroy ()
    {
        KLog.d(TAG, "destroy");
        activity = null;
        dialogFragment = null;
    }
}
