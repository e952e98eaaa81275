package net.sytavex.homework.bean;

/**
 * A picture or recording of an answer: fileid 0 while it is only a local file still to upload.
 */
public class HomeworkSubmitFile {
    private int fileid;
    private String path;
    private int duration;
    private int width;
    private int height;

    public int getFileid() {
        return fileid;
    }

    public void setFileid(int fileid) {
        this.fileid = fileid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
