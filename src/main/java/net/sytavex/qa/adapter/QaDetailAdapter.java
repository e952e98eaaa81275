/*
 * Binds one question-and-answer row: author name, avatar, optional text, a formatted time, a "答"
 * or "问" badge, and a three-column grid of attached media. For each row, convert stores that row's
 * grid in rcy_imgs and displayQaAnswer then builds a fresh inner adapter for it. That adapter
 * shows each media item as a video frame, an inline player or an image, depending on its item
 * type. Tapping an image opens a gallery over only the row's images, and tapping a type "10" video
 * opens a full-screen player through the router. A child-detach listener releases inline players
 * as their tiles leave the grid.
 */
package net.sytavex.qa.adapter;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bilibili.basicbean.file.VMedia;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.dueeeke.videoplayer.player.VideoView;
import com.luojilab.component.basiclib.baseUI.BaseApplication;
import com.luojilab.component.basiclib.utils.imageload.ImageLoadUtils;
import com.luojilab.component.basiclib.utils.util.TimeUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sytavex.qa.R;
import net.sytavex.qa.bean.QaAnswer;
import net.sytavex.qa.controller.ListAudioRecordController;
import net.sytavex.qa.view.MyRecycleView;

/**
 * @description 答疑列表数据适配器
 */
public class QaDetailAdapter extends BaseQuickAdapter<QaAnswer, BaseViewHolder> {


    /**
     * Overwritten on each convert and read at once by displayQaAnswer, so it always refers to the
     * grid of the row being bound.
     */
    private MyRecycleView rcy_imgs;
    /**
     * Scratch list rebuilt on every media click to hold only the image items.
     */
    private List<VMedia> currList = new ArrayList<>();

    public QaDetailAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, QaAnswer item) {
        helper.setText(R.id.tv_user_name, item.getUsername());

        // Hides the text view for a null or empty description instead of showing a blank line.
        if (TextUtils.isEmpty(item.getDescription())) {
            helper.setVisible(R.id.tv_quiz, false);
        } else {
            helper.setVisible(R.id.tv_quiz, true);
            helper.setText(R.id.tv_quiz, item.getDescription());
        }

        CircleImageView profile_image = helper.getView(R.id.profile_image);
        SuperTextView tv_qa_anser = helper.getView(R.id.tv_qa_anser);
        String updatetime = item.getUpdatetime();

        // When the update time is empty, tv_time is cleared, so a reused row shows no old time.
        if (!TextUtils.isEmpty(updatetime)) {
            // Parses the stored time string to milliseconds and reformats it as month-day
            // hour:minute.
            String format = TimeUtils.millis2String(TimeUtils.string2Millis(updatetime), new SimpleDateFormat("MM-dd HH:mm"));
            helper.setText(R.id.tv_time, format);
        } else {
            helper.setText(R.id.tv_time, "");
        }

        // The badge is made visible first because a reused row may have hidden it during an
        // earlier bind.
        tv_qa_anser.setVisibility(View.VISIBLE);
        // Type "10" shows "答" on the main app colour, "20" shows "问" on a second colour, and any
        // other type hides the badge.
        if ("10".equals(item.getType())) {
            tv_qa_anser.setText("答");
            tv_qa_anser.setSolid(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.app_main_color));
        } else if ("20".equals(item.getType())) {
            tv_qa_anser.setText("问");
            tv_qa_anser.setSolid(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.color_607e));
        } else {
            tv_qa_anser.setVisibility(View.GONE);
        }

        ImageLoadUtils.display(profile_image, item.getUseravatar(), R.mipmap.def_user_icon);
        rcy_imgs = helper.getView(R.id.rcy_imgs);
        // Turns off nested scrolling so the inner grid moves with the outer list instead of
        // scrolling on its own.
        rcy_imgs.setNestedScrollingEnabled(false);
        displayQaAnswer(item.getData());
    }

    private void displayQaAnswer(List<VMedia> list) {
        // A null or empty media list hides the grid and skips building an adapter.
        if (list == null || list.size() == 0) {
            rcy_imgs.setVisibility(View.GONE);
            return;
        }
        rcy_imgs.setVisibility(View.VISIBLE);
        // A new adapter is built for each bind, so the grid always shows the current row's list.
        BaseQuickAdapter<VMedia, ItemViewHolder> adapter = new BaseQuickAdapter<VMedia, ItemViewHolder>(R.layout.qa_item_display_iamge, list) {

            @Override
            protected void convert(ItemViewHolder helper, VMedia item) {
                // Item type "10" shows the play overlay and loads a frame of the video, "20" hides
                // the overlays and plays inline through the VideoView, and "30" loads a plain
                // image.
                if ("10".equals(item.getItemtype())) {
                    helper.setVisible(R.id.iv_play_zw, true);
                    helper.setVisible(R.id.rimg, true);
                    ImageLoadUtils.displayVideo(helper.image, item.getUrl());
                } else if ("20".equals(item.getItemtype())) {
                    helper.setVisible(R.id.iv_play_zw, false);
                    helper.setVisible(R.id.rimg, false);
                    helper.videoView.setVisibility(View.VISIBLE);

                    String url = item.getUrl();
                    // With an empty URL, the player is shown but given no source or controller.
                    if (!TextUtils.isEmpty(url)) {
                        helper.videoView.setUrl(url);
                        // Passes the item's length to the controller before it is attached to the
                        // player.
                        helper.controller.visTime(item.getLength());
                        helper.videoView.setVideoController(helper.controller);
                    }


                } else if ("30".equals(item.getItemtype())) {
                    helper.setVisible(R.id.iv_play_zw, false);
                    helper.setVisible(R.id.rimg, false);
                    ImageLoadUtils.display(helper.image, item.getUrl());
                }
            }
        };
        rcy_imgs.setAdapter(adapter);
        // Lays media out in rows of three.
        rcy_imgs.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's own list is captured, so the click resolves against the same items the
                // grid shows.
                clickMedia(position, list);
            }
        });

        // Release players whose item scrolls out of the list. A reused grid drops the listener
        // of its earlier bind first.
        rcy_imgs.clearOnChildAttachStateChangeListeners();
        rcy_imgs.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                VideoView videoView = view.findViewById(R.id.player);
                if (videoView != null) {
                    videoView.release();
                }
            }
        });

    }

    /**
     * Looks up the image, player and root views once per tile and gives each tile its own
     * controller instance.
     */
    static class ItemViewHolder extends BaseViewHolder {

        private final ImageView image;
        private final VideoView videoView;
        private final View root_item;
        private final ListAudioRecordController controller;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.image);
            this.videoView = itemView.findViewById(R.id.player);
            this.root_item = itemView.findViewById(R.id.root_item);
            controller = new ListAudioRecordController(itemView.getContext());
        }
    }

    /**
     * Builds currList from the "30" items in list order, then opens the gallery at the tapped
     * image's index within that list. For example, with [video, imageA, imageB] and a tap at
     * position 2, currList is [imageA, imageB] and the index is 1. Items of type "20" open
     * nothing.
     */
    private void clickMedia(int position, List<VMedia> list) {
        if (list == null) {
            return;
        }
        VMedia vMedia = list.get(position);
        currList.clear();
        for (VMedia media : list) {
            if ("30".equals(media.getItemtype())) {
                currList.add(media);
            }
        }

        if ("30".equals(vMedia.getItemtype())) {
            Bundle bundle = new Bundle();
            // The cast holds because getImages always returns an ArrayList.
            bundle.putStringArrayList("images", (ArrayList<String>) getImages(currList));
            bundle.putInt("index", currList.indexOf(vMedia));
            UIRouter.getInstance().openUri(mContext, "vvstu://media/imagegallery", bundle);
        } else if ("10".equals(vMedia.getItemtype())) {
            Bundle bundle = new Bundle();
            bundle.putString("url", vMedia.getUrl());
            bundle.putString("title", "视频播放");
            UIRouter.getInstance().openUri(mContext, "vvstu://media/portraitfullscreenvideo", bundle);
        }
    }

    /**
     * Maps media to their URLs, in order; a null or empty input gives an empty list.
     */
    private List<String> getImages(List<VMedia> list) {
        List<String> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                result.add(list.get(i).getUrl());
            }
        }
        return result;
    }

}
