/*
 * Drives one progress dialog through the upload callbacks of IUpload.OnUploadListener.
 * onUploadStart adds the dialog once to the activity's fragment manager. Per-file callbacks then
 * record the uploader and update the dialog's tips and progress. Finishing, an error, or the user
 * closing the dialog all dismiss it, which runs the listener set in onUploadStart. That listener
 * cancels the upload only if it had not finished, then releases the activity and dialog through
 * destroy.
 */
package com.luojilab.component.basiclib.network.upload.dialog;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.upload.IUpload;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.socks.library.KLog;

/**
 * desc：默认的上传对话框
 * Shows one progress dialog per upload batch. Progress updates are posted to the decor view so
 * they run on the main thread whatever thread calls them.
 */

public class DefaultUploadProgressListener implements IUpload.OnUploadListener {
    private static final String TAG = "DefaultUploadProgressListener";
    /**
     * Null before onUploadStart and after destroy. Each posted runnable checks it, so updates that
     * arrive after the dialog is gone are dropped.
     */
    private DefaultUploadProgressDialogFragment dialogFragment;
    /**
     * Set by each onUploadSingleStart and used only to cancel the upload when the dialog is
     * dismissed early.
     */
    private IUpload iUpload;
    /**
     * Set by onUploadFinish before it dismisses the dialog, so the dismiss listener does not
     * cancel an upload that has already completed.
     */
    private boolean isUploadFinished;
    private FragmentActivity activity;

    public DefaultUploadProgressListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUploadStart() {
        // The null check makes repeated start calls reuse the existing dialog instead of adding a
        // second one.
        if (dialogFragment == null) {
            dialogFragment = DefaultUploadProgressDialogFragment.newInstance();
            dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (iUpload != null && !isUploadFinished) {
                        iUpload.cancelUpload();
                    }
                    destroy();
                }
            });
            // With no activity, the listener is still set, but the dialog is never added or shown.
            if (activity != null) {
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(dialogFragment, getClass().getSimpleName())
                        .show(dialogFragment)
                        .commit();
            }
        }
    }

    @Override
    public void onUploadSingleStart(IUpload iUpload, final int index, int totalCount, FileType fileType) {
        // Assigned on the calling thread before anything is posted, so a dismiss right after this
        // call can already cancel this upload.
        this.iUpload = iUpload;
        if (activity != null)
            activity.getWindow()
                    .getDecorView()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            // index is zero-based: the first file, index 0, is shown as file
                            // number 1.
                            if (dialogFragment != null) dialogFragment.setTips("正在上传第" + (index + 1) + "个文件");
                        }
                    });
    }

    @Override
    public void onUploadProgress(int index, int fileSize, final long bytesWritten, final long contentLength, final float progress, final long networkSpeed) {

        if (activity != null)
            activity.getWindow()
                    .getDecorView()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogFragment != null)
                                dialogFragment.setProgress(bytesWritten, contentLength, progress, networkSpeed);
                        }
                    });
    }

    @Override
    public void onUploadSingleFinish(int index, FileType fileType, String fileUrl) {

        if (activity != null)
            activity.getWindow()
                    .getDecorView()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            // Resets the dialog after each file so it is ready for the next file's
                            // progress.
                            if (dialogFragment != null) dialogFragment.reset();
                        }
                    });
    }

    @Override
    public void onUploadFinish() {
        isUploadFinished = true;
        if (dialogFragment != null) dialogFragment.dismiss();
    }

    @Override
    public void onUploadError(WrapperException e) {
        // Code 101 sends the user to the re-sign-in route. Either branch dismisses the dialog, which
        // also cancels an unfinished upload and calls destroy.
        if (e.getCode() == BaseResponse.TOKEN_EXPIRED) {
            UIRouter.getInstance().openUri(activity, "vvstu://account/tokenexpire", null, Constant.REQUEST_CODE_RE_LOGIN);
            if (dialogFragment != null) dialogFragment.dismiss();
        } else {
            ToastUtils.showShort(e.getMessage());
            if (dialogFragment != null) dialogFragment.dismiss();
        }
    }

    /**
     * release params
     */
    public void destroy() {
        KLog.d(TAG, "destroy");
        // Clearing the activity stops further posts, because every progress callback checks
        // activity first. A later onUploadStart would create a new dialog but could not show it.
        activity = null;
        dialogFragment = null;
    }
}
