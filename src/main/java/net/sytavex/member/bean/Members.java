package net.sytavex.member.bean;

/**
 * A member of a class with the group it belongs to; groupid 0 means no group.
 */
public class Members {
    private int userid;
    private String username;
    private int groupid;
    private String groupname;

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public int getGroupid() {
        return groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }
}
