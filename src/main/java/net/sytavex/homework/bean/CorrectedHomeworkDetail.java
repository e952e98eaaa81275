package net.sytavex.homework.bean;

import com.bilibili.basicbean.file.VAudio;

import java.util.List;

/**
 * A submitted homework with its correction: the score, the lessons watched, the recordings and
 * the pictures, each picture with its correction state.
 */
public class CorrectedHomeworkDetail {
    private int score;
    private List<Video> videos;
    private List<VAudio> audios;
    private List<Image> images;

    public int getScore() {
        return score;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public List<VAudio> getAudios() {
        return audios;
    }

    public List<Image> getImages() {
        return images;
    }

    public static class Video {
        private int resid;
        private String title;
        private String thumbnail;
        private String lastwatchtime;

        public int getResid() {
            return resid;
        }

        public String getTitle() {
            return title;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getLastwatchtime() {
            return lastwatchtime;
        }
    }

    /** A picture of the answer; auditstatus "10" once the teacher has corrected it. */
    public static class Image {
        private int answerid;
        private String url;
        private String auditstatus;

        public int getAnswerid() {
            return answerid;
        }

        public String getUrl() {
            return url;
        }

        public String getAuditstatus() {
            return auditstatus;
        }
    }
}
