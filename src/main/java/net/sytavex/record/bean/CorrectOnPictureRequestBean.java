package net.sytavex.record.bean;

import java.util.List;

/**
 * A correction submitted for an answer: the whiteboard project and the ids of every file it uses.
 */
public class CorrectOnPictureRequestBean {
    private int answerid;
    private String auitdata;
    private List<Integer> fileids;

    public void setAnswerid(int answerid) {
        this.answerid = answerid;
    }

    public void setAuitdata(String auitdata) {
        this.auitdata = auitdata;
    }

    public List<Integer> getFileids() {
        return fileids;
    }

    public void setFileids(List<Integer> fileids) {
        this.fileids = fileids;
    }
}
