/*
 * Addresses for loading and saving corrections on a picture and for the upload signatures of their
 * recordings. Each one joins the host setting with a path once, when the interface is loaded.
 */
package net.sytavex.record.api;

import com.luojilab.component.basiclib.constant.VVConfiguration;

public interface RecordApiConstant {
    /**
     * 获取批改后的图片（批改数据）
     */
    String HOMEWORK_CORRECTED_PICTURE = VVConfiguration.getHost() + "/api/homework/answer/audit/detail";
    /**
     * 提交在图片上的批改
     */
    String HOMEWORK_AUDIT_PICTURE = VVConfiguration.getHost() + "/api/homework/answer/audit";
    /**
     * 批改录音、录屏的上传地址
     */
    String AUDIT_AUDIO_SIGNATURE = VVConfiguration.getHost() + "/api/upload/record/audio";
    /**
     * The video counterpart of the audio upload address above; CorrectOnPictureHelper picks it for
     * items of type 1.
     */
    String AUDIT_VIDEO_SIGNATURE = VVConfiguration.getHost() + "/api/upload/record/video";
}
