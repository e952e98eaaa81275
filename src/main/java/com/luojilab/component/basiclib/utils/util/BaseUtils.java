package com.luojilab.component.basiclib.utils.util;

import com.bilibili.basicbean.file.IMedia;

public class BaseUtils {
    /** Whether the media is a picture (type "04"). */
    public static boolean isPic(IMedia media) {
        return "04".equals(media.getType());
    }
}
