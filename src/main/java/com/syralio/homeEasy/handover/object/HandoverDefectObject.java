package com.syralio.homeEasy.handover.object;

/**
 * One defect saved on the device (table HoDefect of DefectDatabase) and not yet submitted. The
 * four selections are lookup codes.
 */
public class HandoverDefectObject {
    /**
     * The HoDefect row id.
     */
    public int id;
    /**
     * The defect form it is submitted with; set by DefectSubmitTask, not stored.
     */
    public int defectFormId;
    public String location;
    public String type;
    public String item;
    public String desc;
    public String remarks;
    /**
     * The photo as Base64 text; "" when there is none.
     */
    public String photo;
    /**
     * The row id again, carried into HandoverDefectJson.localId, by which the detail page deletes
     * a local defect.
     */
    public int localId;

    public HandoverDefectObject() {
        id = 0;
        defectFormId = 0;
        location = "";
        type = "";
        item = "";
        desc = "";
        remarks = "";
        photo = "";
        localId = 0;
    }
}
