package com.luojilab.component.basiclib.utils.util;

import java.util.Locale;

public class FormatUtils {
    /**
     * A byte count given as a decimal string, in B, KB, MB or GB with two decimals above bytes:
     * "1536" gives "1.50KB".
     */
    public static String renderFileSize(String fileSize) {
        double size = Double.parseDouble(fileSize);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + "B" : String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
