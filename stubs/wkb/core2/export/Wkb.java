// Stand-in for the whiteboard engine (wkb.core2): a plain board in the wrapper it is given that
// shows the added image and the imported tags and reports taps and closes of tags (on an editable
// board closing also removes the tag), with a project JSON of its own form, {"image", "x", "y",
// "tags": [{tagid, type, text, target}]}, that project2Json writes and projectParseJson reads.
// Pen, eraser and marks only set the action type: no strokes are drawn.
package wkb.core2.export;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import net.loren.vvview.VVTagListener;
import net.loren.vvview.VVTagParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Wkb {
    private static final Map<String, Wkb> boards = new HashMap<>();
    private static String boundId;
    private static Wkb cur;

    private static class Project {
        String image;
        int x, y;
        List<VVTagParams> tags = new ArrayList<>();
    }

    private final Context context;
    private final ImageView imageView;
    private final LinearLayout tagViews;
    private final Map<String, View> tagViewById = new HashMap<>();
    private Project project = new Project();
    private boolean editable;
    private int actionType;
    private VVTagListener listener;

    private Wkb(Context context, FrameLayout wrapper) {
        this.context = context;
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        wrapper.addView(imageView, new FrameLayout.LayoutParams(-1, -2));
        tagViews = new LinearLayout(context);
        tagViews.setOrientation(LinearLayout.VERTICAL);
        wrapper.addView(tagViews, new FrameLayout.LayoutParams(-2, -2));
    }

    public static void bind(String id) {
        boundId = id;
        cur = boards.get(id);
    }

    /** A new board under the bound id, filling the wrapper; the sizes and handler are not needed. */
    public static void init(Context context, FrameLayout wrapper, int screenWidth, int screenHeight, int width,
                            int height, int canvasWidth, int canvasHeight, Handler handler) {
        cur = new Wkb(context, wrapper);
        boards.put(boundId, cur);
    }

    public static void setMultiTouchWhenWriting(boolean multiTouch) {
    }

    public static void ignoreLongPress(boolean ignore) {
    }

    public static void setVVTagsEditable(boolean editable) {
        cur.editable = editable;
    }

    public static void setVVTagListener(VVTagListener listener) {
        cur.listener = listener;
    }

    public static void setCurActionType(int actionType) {
        cur.actionType = actionType;
    }

    public static void addImage(Uri uri, int x, int y) {
        cur.project.image = uri.toString();
        cur.project.x = x;
        cur.project.y = y;
        cur.showImage();
    }

    public static void importVVTags(VVTagParams params) {
        cur.project.tags.add(params);
        cur.showTag(params);
    }

    /** Blinks the tag while on. */
    public static void vvTagAnimate(String tagid, boolean on) {
        View view = cur.tagViewById.get(tagid);
        if (view == null) return;
        if (on) {
            Animation blink = new AlphaAnimation(1f, 0.3f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            view.startAnimation(blink);
        } else {
            view.clearAnimation();
        }
    }

    public static String project2Json() {
        return new Gson().toJson(cur.project);
    }

    public static void projectParseJson(String json) {
        Project parsed = new Gson().fromJson(json, Project.class);
        cur.project = new Project();
        cur.project.image = parsed.image;
        cur.project.x = parsed.x;
        cur.project.y = parsed.y;
        cur.showImage();
        cur.tagViews.removeAllViews();
        cur.tagViewById.clear();
        if (parsed.tags != null) for (VVTagParams tag : parsed.tags) importVVTags(tag);
    }

    private void showImage() {
        imageView.setTranslationX(project.x);
        imageView.setTranslationY(project.y);
        Glide.with(context).load(project.image).into(imageView);
    }

    private void showTag(final VVTagParams params) {
        if (params.tagid == null) params.tagid = UUID.randomUUID().toString();
        final LinearLayout tag = new LinearLayout(context);
        tag.setBackgroundColor(0xCCFFFFFF);
        TextView label = new TextView(context);
        label.setText((params.type == 702002 ? "▶ " : "♪ ") + params.text);
        label.setPadding(24, 16, 24, 16);
        label.setOnClickListener(v -> {
            if (listener != null) listener.onTagClick(params, false);
        });
        tag.addView(label);
        TextView close = new TextView(context);
        close.setText("×");
        close.setPadding(16, 16, 24, 16);
        close.setOnClickListener(v -> {
            if (editable) {
                project.tags.remove(params);
                tagViews.removeView(tag);
                tagViewById.remove(params.tagid);
            }
            if (listener != null) listener.onClose(params);
        });
        tag.addView(close);
        tagViewById.put(params.tagid, tag);
        tagViews.addView(tag);
    }
}
