/*
 * Holds four student cloud-disk endpoints: the class list, a folder's files, and the preview
 * addresses for videos and for resources. Each is built from VVConfiguration's host.
 */
package net.sytavex.clouddisk.api;

import com.luojilab.component.basiclib.constant.VVConfiguration;

public interface CloudDiskApiConstant {
    String STU_CLASS_LIST = VVConfiguration.getHost() + "/api/student/clouddisk/classes";
    String CLASS_FILE_LIST = VVConfiguration.getHost() + "/api/student/clouddisk/files";
    String GET_VIDEO_PREVIEW_URL = VVConfiguration.getHost() + "/api/student/clouddisk/previewvideo";
    String GET_RES_PREVIEW_URL = VVConfiguration.getHost() + "/api/student/clouddisk/previewresource";
}
