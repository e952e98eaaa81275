/*
 * Maps a subject name to the colour resource for its badge, and a file extension to its file-type
 * icon. Unknown input falls back to a shared default resource in both methods.
 */
package com.luojilab.component.basiclib.utils.util;

import com.luojilab.component.basiclib.R;

public class CommonUtils {
    /** The colour resource of a subject's badge; subjects not listed share one. */
    public static int getSectionColor(String subject) {
        // Switching on a null String throws NullPointerException, so null must be caught here
        // first.
        if (subject == null) return R.color.section_other;
        switch (subject) {
            case "语文":
                return R.color.section_chinese;
            case "数学":
                return R.color.section_math;
            case "英语":
                return R.color.section_english;
            case "物理":
                return R.color.section_physics;
            case "化学":
                return R.color.section_chemistry;
            default:
                return R.color.section_other;
        }
    }

    /** The icon of a file by its extension; extensions not listed share one. */
    public static int getDrawableByExtension(String extension) {
        // Null becomes "", which falls to the default case. Lowercasing lets any case match, so
        // "DOCX" becomes "docx" and gives file_word.
        switch (extension == null ? "" : extension.toLowerCase()) {
            case "pdf":
                return R.drawable.file_pdf;
            case "doc":
            case "docx":
                return R.drawable.file_word;
            case "ppt":
            case "pptx":
                return R.drawable.file_ppt;
            case "xls":
            case "xlsx":
                return R.drawable.file_excel;
            case "mp4":
            case "avi":
            case "mov":
            case "flv":
                return R.drawable.file_video;
            case "mp3":
            case "aac":
            case "wav":
            case "amr":
                return R.drawable.file_audio;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
                return R.drawable.file_image;
            default:
                return R.drawable.file_other;
        }
    }
}
