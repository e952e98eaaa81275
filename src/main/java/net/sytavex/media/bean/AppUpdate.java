package net.sytavex.media.bean;

/**
 * The update server's answer: the newer version's name, apk url, notes and size in bytes.
 */
public class AppUpdate {
    private String version;
    private String url;
    private String desc;
    private String size;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public String getSize() {
        return size;
    }
}
