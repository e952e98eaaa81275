/*
 * Endpoints for a class group's members, for creating, editing and deleting groups, and for
 * uploading a group logo, each the host read once at interface initialisation plus a path.
 */
package net.sytavex.member.api;

import com.luojilab.component.basiclib.constant.VVConfiguration;

public interface MeApiConstant {
    String ME_GROUP_DETAIL = VVConfiguration.getHost() + "/api/student/class/group/members";
    String ME_CREATE_GROUP = VVConfiguration.getHost() + "/api/student/class/group/create";
    String ME_EDIT_GROUP = VVConfiguration.getHost() + "/api/student/class/group/edit";
    String ME_DELETE_GROUP = VVConfiguration.getHost() + "/api/student/class/group/delete";
    String ME_UPDATE_AVATAR = VVConfiguration.getHost() + "/api/upload/group/logo";
}
