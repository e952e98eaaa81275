/*
 * Addresses for signing out, changing the password, setting the avatar and getting the avatar
 * upload signature. Each joins the host setting with a path once, at load.
 */
package net.sytavex.setting.api;

import com.luojilab.component.basiclib.constant.VVConfiguration;

public interface PEApiConstant {
    String LOGOUT = VVConfiguration.getHost() + "/api/student/logout";
    String SETTING_PASSWORD = VVConfiguration.getHost() + "/api/student/password";
    String SETTING_EDIT_MYUSERAVATAR = VVConfiguration.getHost() + "/api/student/useravatar";
    String SETTING_USERAVATAR_IMAGES_SIGNATURE = VVConfiguration.getHost() + "/api/upload/avatar";
}
