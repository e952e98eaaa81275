/*
 * Displays a list of pictures in a ViewPager. The adapter creates one ImageView per page and
 * removes it when the pager discards that page. A page listener and an initial call keep a
 * "current/total" label in step with the page shown.
 */
package net.sytavex.media.activity;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.utils.imageload.ImageLoadUtils;

import net.sytavex.media.R;

import java.util.List;

/**
 * Pages through the pictures given as "images" (urls or paths), starting at "index".
 */
public class ImageGalleryActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.media_act_image_gallery;
    }

    @Override
    protected void initView() {
        // Every page and the label read this list, and getCount takes its size as the page count.
        final List<String> images = getIntent().getStringArrayListExtra("images");
        final TextView tvIndex = findViewById(R.id.tv_index);
        ViewPager pager = findViewById(R.id.vp_gallery);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's ImageView is also the key object returned by instantiateItem, so
                // identity comparison is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Views are created fresh for each page, and the pager keeps only the pages near
                // the current one alive.
                ImageView imageView = new ImageView(container.getContext());
                ImageLoadUtils.display(imageView, images.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Undoes the addView from instantiateItem, so discarded pages do not pile up in
                // the container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based and the label is one-based, so position 0 of 3 pictures
                // shows "1/3".
                tvIndex.setText((position + 1) + "/" + images.size());
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        // false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(index, false);
        // Set directly, because with index 0 the pager is already on that page and reports no
        // selection change. Index 2 of 5 shows "3/5".
        tvIndex.setText((index + 1) + "/" + images.size());
    }
}
