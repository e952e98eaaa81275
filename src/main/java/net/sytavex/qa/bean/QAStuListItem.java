/*
 * Read-only list entry with getters and no setters; the times come as strings and are passed on
 * unparsed.
 */
package net.sytavex.qa.bean;

/**
 * A question in a list; answerflag "1" when it has an answer not seen yet.
 */
public class QAStuListItem {
    private int questionid;
    private String description;
    private String subject;
    private String updatetime;
    private String resolvedtime;
    /**
     * Compared as the string "1", not as a number.
     */
    private String answerflag;
    /**
     * A count held as an int, unlike the string flags.
     */
    private int answernum;

    public int getQuestionid() {
        return questionid;
    }

    public String getDescription() {
        return description;
    }

    public String getSubject() {
        return subject;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getResolvedtime() {
        return resolvedtime;
    }

    public String getAnswerflag() {
        return answerflag;
    }

    public int getAnswernum() {
        return answernum;
    }
}
