/*
 * Endpoints of the question-and-answer module, each the host read once at interface initialisation
 * plus a fixed path. They cover the student question lists, detail, delete, resolve, score, append
 * and create, the subject list, and uploads for question images and for answer images, video and
 * audio.
 */
package net.sytavex.qa.api;

import com.luojilab.component.basiclib.constant.VVConfiguration;

public interface QaApiConstant {
    String STU_NO_ANSWER_LIST = VVConfiguration.getHost() + "/api/student/question/noanswerlist";
    String STU_DELETE_QA = VVConfiguration.getHost() + "/api/student/question/delete";
    String CLASSIC_QA = VVConfiguration.getHost() + "/api/student/question/classiclist";
    String STU_QA_HISTORY = VVConfiguration.getHost() + "/api/student/question/historylist";
    /**
     * Points at the student question-detail path, whatever its prefix says.
     */
    String TEA_API_QUESTION_DETAIL = VVConfiguration.getHost() + "/api/student/question/detail";
    String STU_QUESTION_MARK = VVConfiguration.getHost() + "/api/student/question/resolve";
    String STU_ANSWER_SCORE = VVConfiguration.getHost() + "/api/student/question/score";
    String STU_QUESTION_SUBMIT = VVConfiguration.getHost() + "/api/student/question/append";
    String API_CREATE_QUESTION_QA = VVConfiguration.getHost() + "/api/student/question/create";
    String API_SUBJECT_LIST_QA = VVConfiguration.getHost() + "/api/student/question/subjects";
    /**
     * All the upload entries sit under /api/upload.
     */
    String QA_IMAGES_SIGNATURE = VVConfiguration.getHost() + "/api/upload/qa/image";
    String TEA_ANSWER_IMAGES_SIGNATURE = VVConfiguration.getHost() + "/api/upload/answer/image";
    String TEA_ANSWER_VIDEO_SIGNATURE = VVConfiguration.getHost() + "/api/upload/answer/video";
    String TEA_ANSWER_ADUIO_SIGNATURE = VVConfiguration.getHost() + "/api/upload/answer/audio";
}
