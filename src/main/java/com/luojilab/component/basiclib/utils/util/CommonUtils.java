package com.luojilab.component.basiclib.utils.util;

import com.luojilab.component.basiclib.R;

public class CommonUtils {
    /** The colour resource of a subject's badge; subjects not listed share one. */
    public static int getSectionColor(String subject) {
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
}
