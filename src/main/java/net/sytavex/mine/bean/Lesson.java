package net.sytavex.mine.bean;

/**
 * One lesson of the timetable: weekday 1 to 7, the section of the day, the subject.
 */
public class Lesson {
    private int weekday;
    private int section;
    private String subject;

    public int getWeekday() {
        return weekday;
    }

    public int getSection() {
        return section;
    }

    public String getSubject() {
        return subject;
    }
}
