/*
 * Defines the homework endpoints on one shared host. They cover listing and detail, image and
 * audio upload signatures, submission, corrected work, and video and resource previews.
 */
package net.sytavex.homework.api;

import com.luojilab.component.basiclib.constant.VVConfiguration;

public interface HomeWorkApiConstant {
    /**
     * HOST is read once when the interface is initialised, and every URL below is joined to that
     * value.
     */
    String HOST = VVConfiguration.getHost();
    String HOMEWORK_LIST = HOST + "/api/student/homework/list";
    String HOMEWORK_DETAIL = HOST + "/api/student/homework/detail";
    /**
     * The two upload endpoints use the "/api/upload" path rather than "/api/student".
     */
    String STU_DO_HOMEWORK_IMAGE_SIGNATURE = HOST + "/api/upload/homework/image";
    String STU_DO_HOMEWORK_AUDIO_SIGNATURE = HOST + "/api/upload/homework/audio";
    String STU_DO_HOMEWORK_SUBMIT = HOST + "/api/student/homework/submit";
    String STU_API_HOMEWORK_CORRECTED = HOST + "/api/student/homework/corrected";
    /**
     * The two preview endpoints use the "/api/resource/preview" path.
     */
    String TEA_API_HOMEWORK_PREVIEWVIDEO = HOST + "/api/resource/preview/video";
    String TEA_API_HOMEWORK_PREVIEWRESOURCE = HOST + "/api/resource/preview/resource";
}
