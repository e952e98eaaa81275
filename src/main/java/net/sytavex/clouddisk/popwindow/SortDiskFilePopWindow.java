package net.sytavex.clouddisk.popwindow;

import android.content.Context;
import android.view.View;

import net.sytavex.clouddisk.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * The two sort orders of a cloud-disk folder, 0 by time and 1 by name; the checked one is marked,
 * and a tap checks an order, reports it and closes.
 */
public class SortDiskFilePopWindow extends BasePopupWindow {
    private final View[] options;
    private OnCheckListener onCheckListener;

    public SortDiskFilePopWindow(Context context) {
        super(context);
        options = new View[]{findViewById(R.id.tv_sort_time), findViewById(R.id.tv_sort_name)};
        options[0].setOnClickListener(v -> {
            check(0);
            if (onCheckListener != null) onCheckListener.onSortByTime();
            dismiss();
        });
        options[1].setOnClickListener(v -> {
            check(1);
            if (onCheckListener != null) onCheckListener.onSortByName();
            dismiss();
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.cl_pop_sort);
    }

    public void check(int index) {
        for (int i = 0; i < options.length; i++) options[i].setSelected(i == index);
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        void onSortByTime();

        void onSortByName();
    }
}
