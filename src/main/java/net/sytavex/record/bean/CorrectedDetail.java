package net.sytavex.record.bean;

/**
 * A corrected picture: the whiteboard project of the correction.
 */
public class CorrectedDetail {
    private String auditdata;

    public String getAuditdata() {
        return auditdata;
    }
}
