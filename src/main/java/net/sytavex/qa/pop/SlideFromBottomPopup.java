/*
 * A pop-up that shows a list of strings in a vertical RecyclerView and hands each row click to a
 * listener the caller sets. The constructor anchors it to the bottom of the screen and wires the
 * list, adapter and close text through bindEvent. Rows arrive later through setListData, which
 * feeds the shared list into the adapter.
 */
package net.sytavex.qa.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.sytavex.qa.R;

import razerdp.basepopup.BasePopupWindow;

public class SlideFromBottomPopup extends BasePopupWindow {
    private View popupView;

    private rcyAdapter rcyAdapter;

    private OnItemClickListener onItemCliclListener;

    private List<String> list;

    public SlideFromBottomPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        // bindEvent creates the list and adapter, so setListData can only be called once the
        // constructor has returned.
        bindEvent();
    }

    public void setOnItemCliclListener(OnItemClickListener onItemCliclListener) {
        this.onItemCliclListener = onItemCliclListener;
    }

    @Override
    protected Animation onCreateShowAnimation() {//out to in
        return getTranslateVerticalAnimation(1f, 0, 300);
    }

    @Override
    protected Animation onCreateDismissAnimation() {//in to out
        return getTranslateVerticalAnimation(0, 1f, 300);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.qa_popup_normal);
    }

    /**
     * Appends to the rows already held rather than replacing them, so calling it twice with ["A"]
     * and then ["B"] shows A and B.
     */
    public void  setListData(List<String> list){
        this.list.addAll(list);
        rcyAdapter.setNewData(this.list);
    }

    private void bindEvent() {
        // Created here and never replaced, so setListData always has a list to add to.
        list = new ArrayList<>();
        RecyclerView rcy=(RecyclerView)findViewById(R.id.rcy);
        TextView tx_close = (TextView) findViewById(R.id.tx_close);
        rcy.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
         rcyAdapter=new rcyAdapter(R.layout.qa_pop_subject_item);
        rcy.setAdapter(rcyAdapter);
        rcyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener is optional, and a click before setOnItemCliclListener is dropped.
                // The position is the adapter position in the list.
                if (onItemCliclListener!=null){
                    onItemCliclListener.onItemClick(view,position);
                }
            }
        });
        tx_close.setOnClickListener(v -> {
            SlideFromBottomPopup.this.dismiss();
        });
    }

    private class rcyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public rcyAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Each row shows its string in the tx_1 view of qa_pop_subject_item.
            helper.setText(R.id.tx_1,item);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int postion);
    }
}
