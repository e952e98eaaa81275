/*
 * Shows the chosen media as fixed-size tiles, followed by one "add" tile while the list holds
 * fewer than maxCount entries. getItemCount and getItemViewType both depend on isMax, so the add
 * tile is always the last position and disappears once the limit is reached. Taps on a tile, on
 * its delete icon and on the add tile go to a single listener set from outside, together with the
 * bound position. The adapter keeps the caller's list by reference and never edits it, so adding
 * or removing media is left to the caller.
 */
package net.sytavex.qa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bilibili.basicbean.file.IMedia;
import com.luojilab.component.basiclib.utils.imageload.ImageLoadUtils;

import java.util.List;

import net.sytavex.qa.R;

public class AnswerMediaChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_ADD = 1;
    /**
     * Caller-owned list read on every count and bind, so changes made to it elsewhere show up in
     * later binds.
     */
    private List<IMedia> mediaList;
    private Context context;
    /**
     * Upper bound on tiles: reaching it hides the add tile.
     */
    private int maxCount;
    private OnItemClickListener onItemClickListener;

    /**
     * onItemClick fires for media tiles and for the add tile alike, so a receiver tells them apart
     * by position: the add tile's position equals mediaList.size().
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemDelete(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AnswerMediaChooseAdapter(List<IMedia> mediaList, Context context, int maxCount) {
        this.mediaList = mediaList;
        this.context = context;
        this.maxCount = maxCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields TYPE_ITEM or TYPE_ADD, so one of these two cases always
        // matches.
        switch (viewType) {
            case TYPE_ITEM:
                View view = View.inflate(context, R.layout.qa_item_media, null);
                return new ItemViewHolder(view);
            case TYPE_ADD:
                View addView = View.inflate(context, R.layout.qa_write_add_image, null);
                return new AddViewHolder(addView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Forces the tile to the square px131 size before content is bound.
                caculateItem(itemViewHolder.fl_item);
                IMedia iMedia = mediaList.get(position);
                // Only media whose type is "04" get their cover image loaded here.
                if ("04".equals(iMedia.getType())) {
                    ImageLoadUtils.display(itemViewHolder.image, iMedia.getCoverUrl());
                }

                itemViewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            // position is the value captured at bind time, not a live lookup of
                            // the holder's current position.
                            onItemClickListener.onItemDelete(itemViewHolder.iv_delete, position);
                        }
                    }
                });
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(itemViewHolder.itemView, position);
                        }
                    }
                });
                break;
            case TYPE_ADD:
                final AddViewHolder addViewHolder = (AddViewHolder) holder;
                caculateItem(addViewHolder.ll_add);

                addViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(addViewHolder.itemView, position);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Sets both width and height to the px131 dimension, making every tile the same square; the
     * view must already have layout params, which are changed in place and reapplied.
     */
    private void caculateItem(View view) {
        ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
        layoutParam.width = context.getResources().getDimensionPixelSize(R.dimen.px131);
        layoutParam.height = context.getResources().getDimensionPixelSize(R.dimen.px131);
        view.setLayoutParams(layoutParam);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add tile below the limit: with maxCount 9 and 3 media this gives
        // 4, and with 9 media it gives 9.
        return !isMax() ? mediaList.size() + 1 : mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 media below the limit, positions 0 to 2 are media and position 3 is the add tile.
        if (!isMax() && position == getItemCount() - 1) {
            return TYPE_ADD;
        } else {
            return TYPE_ITEM;
        }
    }

    private boolean isMax() {
        // Uses >= so a list already over the limit also shows no add tile.
        return mediaList.size() >= maxCount;
    }

    /**
     * Holds the delete icon, the sized frame and the cover image of one media tile.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iv_delete;
        private final FrameLayout fl_item;
        private final ImageView image;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            fl_item = itemView.findViewById(R.id.fl_item);
            image = itemView.findViewById(R.id.image);

        }
    }

    /**
     * Holds the frame that caculateItem sizes for the add tile.
     */
    static class AddViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout ll_add;

        public AddViewHolder(View itemView) {
            super(itemView);
            ll_add = itemView.findViewById(R.id.ll_add);
        }
    }
}
