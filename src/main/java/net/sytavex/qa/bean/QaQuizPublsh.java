package net.sytavex.qa.bean;

/**
 * What is posted to ask a question (clsid, subject) or to ask more on one (questionid).
 */
public class QaQuizPublsh {
    private int questionid;
    private int clsid;
    private String subject;
    private Description description;

    public void setQuestionid(int questionid) {
        this.questionid = questionid;
    }

    public void setClsid(int clsid) {
        this.clsid = clsid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }
}
