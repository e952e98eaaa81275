package com.luojilab.component.basiclib.utils.imageload;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows a picture (a url or a local path) in an ImageView through Glide.
 */
public class ImageLoadUtils {
    public static void display(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }

    public static void display(ImageView imageView, String url, int placeholder) {
        Glide.with(imageView).load(url).apply(new RequestOptions().placeholder(placeholder)).into(imageView);
    }

    /**
     * Shows the video's first frame.
     */
    public static void displayVideo(ImageView imageView, String url) {
        Glide.with(imageView).load(url).apply(RequestOptions.frameOf(0)).into(imageView);
    }
}
