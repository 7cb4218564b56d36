package unnamed;

import java.io.Serializable;

/**
 * Each field copies the DefectReportUtil value current at construction, so later DefectReportUtil
 * changes are not reflected.
 */
public class DefaultSettings extends LoginState implements Serializable {
    public String sessionId = DefectReportUtil.sessionId;
    public String propertyNameEn = DefectReportUtil.propertyNameEn;
    public String propertyNameZht = DefectReportUtil.propertyNameZht;
    public String propertyNameZhs = DefectReportUtil.propertyNameZhs;
    public String propertyId = DefectReportUtil.propertyId;
    public String contactNum = DefectReportUtil.contactNum;
    public String contactName = DefectReportUtil.contactName;
    public String memberId = DefectReportUtil.memberId;
    public int propertyAccessType = DefectReportUtil.propertyAccessType;
}
