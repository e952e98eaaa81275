package net.sytavex.clouddisk.bean;

/**
 * A class of the student, whose cloud disk can be browsed.
 */
public class DiskClass {
    private int clsid;
    private String clsname;

    public int getClsid() {
        return clsid;
    }

    public String getClsname() {
        return clsname;
    }
}
