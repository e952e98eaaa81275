package net.sytavex.activity;

/**
 * The screen that holds a cloud disk's folder fragments.
 */
public interface ICloudDiskDetailParent {
    /** Shows the top folder's title. */
    void updateTitle();

    /** Reloads the folders shown for folderId. */
    void refreshByFolderId(int folderId);
}
