/*
 * Holds a single url string, read-only from outside.
 */
package net.sytavex.mine.bean;

public class SeeScoreAddr {
    private String url;

    public String getUrl() {
        return url;
    }
}
