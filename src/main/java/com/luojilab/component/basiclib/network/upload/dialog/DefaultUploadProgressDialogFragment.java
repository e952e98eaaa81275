/*
 * Shows one upload's progress. The caller creates it with newInstance and sets a dismiss listener,
 * then feeds setTips, setProgress and reset as files go out. The text and bar views exist only
 * after onCreateView, so those three calls do nothing before then. onDismiss runs the stored
 * listener after the fragment's own dismissal.
 */
package com.luojilab.component.basiclib.network.upload.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.luojilab.component.basiclib.R;

/**
 * The upload dialog: which file is going out and how far it is. Dismissing it tells the dismiss
 * listener, which cancels an unfinished upload.
 */
public class DefaultUploadProgressDialogFragment extends DialogFragment {
    private DialogInterface.OnDismissListener onDismissListener;
    private TextView tvTips;
    private TextView tvProgress;
    private ProgressBar pbUpload;

    public static DefaultUploadProgressDialogFragment newInstance() {
        return new DefaultUploadProgressDialogFragment();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_progress_dialog, container, false);
        tvTips = view.findViewById(R.id.tv_upload_tips);
        tvProgress = view.findViewById(R.id.tv_upload_progress);
        pbUpload = view.findViewById(R.id.pb_upload);
        return view;
    }

    public void setTips(String tips) {
        if (tvTips != null) tvTips.setText(tips);
    }

    /**
     * progress runs from 0 to 1, networkSpeed is in bytes per second.
     */
    public void setProgress(long bytesWritten, long contentLength, float progress, long networkSpeed) {
        // tvProgress and pbUpload are assigned together in onCreateView, so checking one covers
        // both.
        if (tvProgress == null) return;
        // Both percent values truncate: progress 0.456 gives 45 on the bar and 45% in the text.
        pbUpload.setProgress((int) (progress * 100));
        // The text reads written size / total size, then the percent, then the speed per second,
        // with each size formatted by the platform Formatter.
        tvProgress.setText(Formatter.formatFileSize(getContext(), bytesWritten) + "/"
                + Formatter.formatFileSize(getContext(), contentLength) + "  " + (int) (progress * 100) + "%  "
                + Formatter.formatFileSize(getContext(), networkSpeed) + "/s");
    }

    public void reset() {
        if (tvProgress == null) return;
        // Clears the bar and the text for the next file, keeping the tips.
        pbUpload.setProgress(0);
        tvProgress.setText("");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
