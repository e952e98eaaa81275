package net.sytavex.record.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tool button under the board. With an OnCheckListener it is checkable: a click checks it (shown
 * selected) and reports onCheck until unCheck; with an OnActionClickListener it is a plain action.
 */
public class RecordActionButton extends AppCompatTextView {
    private OnCheckListener onCheckListener;
    private OnActionClickListener onActionClickListener;

    public RecordActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    setSelected(true);
                    onCheckListener.onCheck(v);
                }
                if (onActionClickListener != null) {
                    onActionClickListener.onActionClick(v);
                }
            }
        });
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    public void unCheck() {
        setSelected(false);
    }

    public interface OnCheckListener {
        void onCheck(View v);
    }

    public interface OnActionClickListener {
        void onActionClick(View v);
    }
}
