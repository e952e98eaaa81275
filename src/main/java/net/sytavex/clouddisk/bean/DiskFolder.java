/*
 * Holds a cloud-disk subfolder's id and name, with item type 10 marking it as a folder row.
 */
package net.sytavex.clouddisk.bean;

public class DiskFolder implements CloudDiskFile {
    private int folderid;
    private String name;

    public int getFolderid() {
        return folderid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getItemType() {
        return 10;
    }
}
