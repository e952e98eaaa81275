/*
 * Filled only through setters. Fields left unset keep Java defaults, 0 for ids and null for the
 * rest, so a create leaves groupid 0 and an edit leaves clsid 0 unless they are set.
 */
package net.sytavex.member.bean;

import java.util.List;

/**
 * The body that creates (clsid) or edits (groupid) a class member group.
 */
public class GroupRequest {
    private int clsid;
    private int groupid;
    private String groupname;
    private List<Integer> userids;
    private String logo;

    public void setClsid(int clsid) {
        this.clsid = clsid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setUserids(List<Integer> userids) {
        this.userids = userids;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
