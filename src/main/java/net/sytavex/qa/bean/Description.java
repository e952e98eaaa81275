package net.sytavex.qa.bean;

import com.bilibili.basicbean.file.VImage;

import java.util.List;

/**
 * The text and pictures of a question or of asking more.
 */
public class Description {
    private String text;
    private List<VImage> images;

    public void setText(String text) {
        this.text = text;
    }

    public List<VImage> getImages() {
        return images;
    }

    public void setImages(List<VImage> images) {
        this.images = images;
    }
}
