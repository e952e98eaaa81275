package net.sytavex.qa.bean;

import java.util.List;

/**
 * The student's unanswered questions; logbtn "1" when answered ones exist to show in the history.
 */
public class QAStuList {
    private String logbtn;
    private List<QAStuListItem> list;

    public String getLogbtn() {
        return logbtn;
    }

    public List<QAStuListItem> getList() {
        return list;
    }
}
