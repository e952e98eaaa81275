/*
 * Watch-record endpoints for homework and cloud-disk videos; the host is read once, when the
 * interface initialises.
 */
package net.sytavex.media.api;

import com.luojilab.component.basiclib.constant.VVConfiguration;

public interface MediaApiConstant {
    String HOMEWORK_WATCH_RECORD = VVConfiguration.getHost() + "/api/student/homework/watchrecord";
    String CLOUDDISK_WATCH_RECORD = VVConfiguration.getHost() + "/api/student/clouddisk/watchrecord";
}
