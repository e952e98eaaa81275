package net.sytavex.homework.bean;

/**
 * A row of the homework list; state "10" open, "20" submitted, "30" corrected, readflag "0" while
 * a correction is unseen.
 */
public class HomeworkListItem {
    private int taskid;
    private String title;
    private String deadline;
    private String state;
    private String readflag;

    public int getTaskid() {
        return taskid;
    }

    public String getTitle() {
        return title;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getState() {
        return state;
    }

    public String getReadflag() {
        return readflag;
    }

    public void setReadflag(String readflag) {
        this.readflag = readflag;
    }
}
