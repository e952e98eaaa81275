/*
 * Builds the body sent when an answer is submitted. The caller sets the task id, then a Data
 * object that holds lists of Image and Audio entries. Each entry names an already uploaded file by
 * fileid and url, with its pixel size or length. The entries and taskid are write-only, while Data
 * also exposes getters so its lists can be read back while they are being assembled.
 */
package net.sytavex.homework.bean;

import java.util.List;

/**
 * The answer sent on submit: the task and the files of the answer, each already on the server.
 */
public class DoHomeworkRequestBean {
    /**
     * Has no getter and no default other than Java's 0, so setTaskid must be called before the
     * bean is sent.
     */
    private int taskid;
    private Data data;

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Both lists stay null until set, so a submit with no pictures or no recordings carries a null
     * list rather than an empty one unless the caller sets one.
     */
    public static class Data {
        private List<Image> images;
        private List<Audio> audios;

        public List<Image> getImages() {
            return images;
        }

        public void setImages(List<Image> images) {
            this.images = images;
        }

        public List<Audio> getAudios() {
            return audios;
        }

        public void setAudios(List<Audio> audios) {
            this.audios = audios;
        }
    }

    public static class Image {
        private int fileid;
        private String url;
        private int width;
        private int height;

        public void setFileid(int fileid) {
            this.fileid = fileid;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static class Audio {
        private int fileid;
        private String url;
        /**
         * Passed through unchanged, so its unit is whatever the caller supplies.
         */
        private int length;

        public void setFileid(int fileid) {
            this.fileid = fileid;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }
}
