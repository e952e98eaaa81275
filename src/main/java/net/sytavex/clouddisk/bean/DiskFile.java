/*
 * Holds one cloud-disk file as read from a response. It reports item type 11 so that list adapters
 * can tell it from a folder, which gives 10.
 */
package net.sytavex.clouddisk.bean;

/**
 * A file of a cloud disk; type "10" a video, "20" courseware.
 */
public class DiskFile implements CloudDiskFile {
    private int resid;
    private String title;
    private String type;
    private String extension;
    private String updatetime;

    public int getResid() {
        return resid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getExtension() {
        return extension;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    @Override
    public int getItemType() {
        // This fixed value marks every DiskFile as a file row, whatever its type field holds.
        return 11;
    }
}
