/*
 * Read-only question detail with getters only: who asked, the subject, creation time, text and
 * images, the resolved flag and the rating.
 */
package net.sytavex.qa.bean;

import com.bilibili.basicbean.file.VImage;

import java.util.List;

/**
 * A question as the detail shows it; resolvedflag "1" once resolved, score 0 until rated.
 */
public class QaQuestion {
    private String username;
    private String useravatar;
    private String subject;
    private String createtime;
    private String description;
    private List<VImage> images;
    /**
     * A string flag: compare with "1", not with a number.
     */
    private String resolvedflag;
    /**
     * An int, so a question never rated reads 0 rather than null.
     */
    private int score;

    public String getUsername() {
        return username;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public String getSubject() {
        return subject;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDescription() {
        return description;
    }

    public List<VImage> getImages() {
        return images;
    }

    public String getResolvedflag() {
        return resolvedflag;
    }

    public int getScore() {
        return score;
    }
}
