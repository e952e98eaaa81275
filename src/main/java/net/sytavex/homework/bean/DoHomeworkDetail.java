/*
 * Holds one homework as the answer screen reads it: the task text with its pictures and attached
 * files, three status strings, an optional redo request, and the student's answer so far. The
 * answer groups pictures, recordings and one watch record per lesson. There are no setters, so
 * every value comes from whatever fills the private fields directly.
 */
package net.sytavex.homework.bean;

import com.bilibili.basicbean.file.VAudio;
import com.bilibili.basicbean.file.VFile;
import com.bilibili.basicbean.file.VImage;

import java.util.List;

/**
 * A homework as the student does it: the task, its lessons and resources, and the student's answer.
 */
public class DoHomeworkDetail {
    private String description;
    private List<VImage> images;
    /**
     * Files attached to the task itself, kept apart from the files the student adds under answer.
     */
    private List<VFile> data;
    private String commitflag;
    private String expireflag;
    private String auditstatus;
    /**
     * Nothing here initializes redo or answer, so each stays null unless filled, and callers must
     * handle that case.
     */
    private Redo redo;
    private Answer answer;

    public String getDescription() {
        return description;
    }

    public List<VImage> getImages() {
        return images;
    }

    public List<VFile> getData() {
        return data;
    }

    public String getCommitflag() {
        return commitflag;
    }

    public String getExpireflag() {
        return expireflag;
    }

    public String getAuditstatus() {
        return auditstatus;
    }

    public Redo getRedo() {
        return redo;
    }

    public Answer getAnswer() {
        return answer;
    }

    public static class Answer {
        private List<VImage> images;
        private List<VAudio> audios;
        /**
         * Each record carries the resid of the lesson it measures, so records are matched to
         * lessons by that id and not by list position.
         */
        private List<WatchRecord> videos;

        public List<VImage> getImages() {
            return images;
        }

        public List<VAudio> getAudios() {
            return audios;
        }

        public List<WatchRecord> getVideos() {
            return videos;
        }
    }

    /** How much of a lesson the student has watched, in seconds, and how often. */
    public static class WatchRecord {
        /**
         * Lesson id shared with the lesson entries, used to pair this progress with its lesson.
         */
        private int resid;
        private int watchlen;
        private int totallen;
        private int watchcount;

        public int getResid() {
            return resid;
        }

        public int getWatchlen() {
            return watchlen;
        }

        public int getTotallen() {
            return totallen;
        }

        public int getWatchcount() {
            return watchcount;
        }
    }

    public static class Redo {
        private String redodescription;

        public String getRedodescription() {
            return redodescription;
        }
    }
}
