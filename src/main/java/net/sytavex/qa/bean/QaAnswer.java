/*
 * Read-only entry under a question, with getters only; the type codes and times arrive as strings.
 */
package net.sytavex.qa.bean;

import com.bilibili.basicbean.file.VMedia;

import java.util.List;

/**
 * An entry under a question: type "10" a teacher's answer, "20" the student asking more.
 */
public class QaAnswer {
    private String username;
    private String useravatar;
    private String description;
    private String updatetime;
    /**
     * Compare with the strings "10" and "20", not with numbers.
     */
    private String type;
    /**
     * The media attached to this entry.
     */
    private List<VMedia> data;

    public String getUsername() {
        return username;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public String getDescription() {
        return description;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getType() {
        return type;
    }

    public List<VMedia> getData() {
        return data;
    }
}
