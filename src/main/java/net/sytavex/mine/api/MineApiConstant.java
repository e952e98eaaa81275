/*
 * Endpoints for the score page address, the timetable, and video and resource previews, each the
 * host read once at interface initialisation plus a path.
 */
package net.sytavex.mine.api;

import com.luojilab.component.basiclib.constant.VVConfiguration;

public interface MineApiConstant {
    String SEE_SCORE = VVConfiguration.getHost() + "/api/student/score/addr";
    String TIMETABLE = VVConfiguration.getHost() + "/api/student/timetable";
    String GET_VIDEO_PREVIEW_URL = VVConfiguration.getHost() + "/api/resource/preview/video";
    String GET_RES_PREVIEW_URL = VVConfiguration.getHost() + "/api/resource/preview/resource";
}
