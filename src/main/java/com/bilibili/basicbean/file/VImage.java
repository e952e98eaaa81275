/*
 * Holds an uploaded picture's file id, url and pixel size, which are read through getters and
 * written through the nested Builder, since the Builder sets the private fields directly.
 */
package com.bilibili.basicbean.file;

/**
 * An uploaded picture: its file id, url and size.
 */
public class VImage {
    private int fileid;
    private String url;
    private int width;
    private int heigth;

    public int getFileid() {
        return fileid;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeigth() {
        return heigth;
    }

    public static class Builder {
        private final VImage image = new VImage();

        public Builder setFileid(int fileid) {
            image.fileid = fileid;
            return this;
        }

        public Builder setUrl(String url) {
            image.url = url;
            return this;
        }

        public Builder setWidth(int width) {
            image.width = width;
            return this;
        }

        public Builder setHeigth(int heigth) {
            image.heigth = heigth;
            return this;
        }

        /**
         * Returns the same instance the setters wrote to, so further setter calls on this Builder
         * still change the image already returned.
         */
        public VImage bulider() {
            return image;
        }
    }
}
