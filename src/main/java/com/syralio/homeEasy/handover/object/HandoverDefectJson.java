/*
 * Represents one defect in a handover form. It is created from a locally recorded
 * HandoverDefectObject, from a JSONObject or from a Parcel. The location and type fields hold
 * lookup codes: getLocationName, getTypeName and the two match methods each open a
 * HandoverDefectDao for the term's handover version, look the code up with findByCode, close the
 * DAO, and then use the names of the returned HandoverDefectItemObject. getStatusText chooses
 * between a pending-submission string and the stored status text, and getLabel joins the location
 * and type names.
 */
package com.syralio.homeEasy.handover.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.syralio.homeEasy.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapUtils;
import unnamed.DefectReportUtil;
import unnamed.HandoverDefectDao;

public class HandoverDefectJson implements Parcelable {

    public int defectId;
    public String location;
    public String type;
    public String item;
    public String desc;
    public int status;
    public String statusDescEn;
    public String statusDescZht;
    public String statusDescZhs;
    public String completionDate;
    public String expectCompletionDate;
    /**
     * photoId and photoUrl are filled from JSON, while photo and localId are filled only by the
     * HandoverDefectObject constructor or from a Parcel.
     */
    public int photoId;
    public String photo;
    public int localId;
    public String residentRemarks;
    public String systemRemarks;
    public String photoUrl;


    /**
     * Copies what was recorded locally: location, type, item, description, photo, local id, and
     * remarks into residentRemarks. Every other field is set to 0 or empty, so the defect has
     * status 0 with empty status descriptions, the case getStatusText checks for before showing
     * pending submission.
     */
    public HandoverDefectJson(HandoverDefectObject object){
        defectId = 0;
        location = object.location;
        type = object.type;
        item = object.item;
        desc = object.desc;
        status = 0;
        statusDescEn = "";
        statusDescZht = "";
        statusDescZhs = "";
        completionDate = "";
        expectCompletionDate = "";
        photoId = 0;
        photo = object.photo;
        localId = object.localId;
        residentRemarks = object.remarks;
        systemRemarks = "";
        photoUrl = "";

    }
    /**
     * Does a case-insensitive substring match of find against all three names of this defect's
     * location entry; for example, find "kit" matches nameEn "Kitchen". An empty find matches
     * every entry, and find must not be null.
     */
    public boolean matchesLocation(Context context, String find){
        // Each call creates and closes its own DAO, so filtering a list of n defects this way does
        // n separate lookups.
        HandoverDefectDao dao = new HandoverDefectDao(context, DefectReportUtil.getTermHoVersion(context));
        HandoverDefectItemObject itemObject = dao.findByCode(this.location);
        dao.close();

        return itemObject.nameZht.toLowerCase().contains(find.toLowerCase()) ||
                itemObject.nameZhs.toLowerCase().contains(find.toLowerCase()) ||
                itemObject.nameEn.toLowerCase().contains(find.toLowerCase());
    }

    /**
     * Falls back to the English name when the language is neither Traditional nor Simplified
     * Chinese.
     */
    public String getLocationName(Context context){
        HandoverDefectDao dao = new HandoverDefectDao(context, DefectReportUtil.getTermHoVersion(context));
        HandoverDefectItemObject itemObject = dao.findByCode(this.location);
        dao.close();

        if (DefectReportUtil.isTraditionalChinese()) {
            return itemObject.nameZht;
        } else if (DefectReportUtil.isSimplifiedChinese()) {
            return itemObject.nameZhs;
        } else {
            return itemObject.nameEn;
        }
    }

    public String getStatusText(Context context) {
        String statusText = "";

        // All four conditions must hold: a status code of 0 together with any non-blank
        // description shows the stored description instead.
        if (status == 0 &&
                BitmapUtils.isBlank(statusDescEn) &&
                BitmapUtils.isBlank(statusDescZht) &&
                BitmapUtils.isBlank(statusDescZhs)) {
            // the defect may not be submitted to server so it cant have status
            // or status description, at this time, we just display pending submission
            statusText = context.getString(R.string.pending_submission);
        } else {
            // otherwise just display status description returned from server
            if (DefectReportUtil.isTraditionalChinese()) {
                statusText = statusDescZht;
            } else if (DefectReportUtil.isSimplifiedChinese()) {
                statusText = statusDescZhs;
            } else {
                statusText = statusDescEn;
            }
        }

        return statusText;
    }

    /**
     * Uses the same lookup and language choice as getLocationName, but for the type code.
     */
    public String getTypeName(Context context){
        HandoverDefectDao dao = new HandoverDefectDao(context, DefectReportUtil.getTermHoVersion(context));
        HandoverDefectItemObject itemObject = dao.findByCode(this.type);
        dao.close();

        if (DefectReportUtil.isTraditionalChinese()) {
            return itemObject.nameZht;
        } else if (DefectReportUtil.isSimplifiedChinese()) {
            return itemObject.nameZhs;
        } else {
            return itemObject.nameEn;
        }
    }

    /**
     * Uses the same matching as matchesLocation, applied to the names of the type entry.
     */
    public boolean matchesType(Context context, String find){
        HandoverDefectDao dao = new HandoverDefectDao(context, DefectReportUtil.getTermHoVersion(context));
        HandoverDefectItemObject itemObject = dao.findByCode(this.type);
        dao.close();

        return itemObject.nameZht.toLowerCase().contains(find.toLowerCase()) ||
                itemObject.nameZhs.toLowerCase().contains(find.toLowerCase()) ||
                itemObject.nameEn.toLowerCase().contains(find.toLowerCase());
    }

    /**
     * Used by createFromParcel, which overwrites every parcelled field.
     */
    public HandoverDefectJson()
    {
        defectId = 0;
        location = "";
        type = "";
        item = "";
        desc = "";
        status = 0;
        statusDescEn = "";
        statusDescZht = "";
        statusDescZhs = "";
        completionDate = "";
        expectCompletionDate = "";
        photoId = 0;
        photo = "";
        localId = 0;
        residentRemarks = "";
        systemRemarks = "";
        photoUrl = "";
    }


    /**
     * photo and localId are not read from JSON and stay null and 0. If a key is missing,
     * that field and every later one also stay null or 0.
     */
    public HandoverDefectJson(JSONObject json)
    {
        try
        {
            defectId = json.getInt("defectId");
            location = json.getString("location");
            type = json.getString("type");
            item = json.getString("item");
            desc = json.getString("desc");
            status = json.getInt("status");
            statusDescEn = json.getString("statusDescEn");
            statusDescZht = json.getString("statusDescZht");
            statusDescZhs = json.getString("statusDescZhs");
            completionDate = json.getString("completionDate");
            expectCompletionDate = json.getString("expectCompletionDate");
            photoId = json.getInt("photoId");
            residentRemarks = json.getString("residentRemarks");
            systemRemarks = json.getString("systemRemarks");
            photoUrl = json.getString("photoUrl");

            // Logged only when every key was read, since any exception skips this line.
            Log.d("HandoverDefectJson", "HandoverDefectJson status: " + status);
        }
        catch(JSONException e)
        {
            Log.e("HandoverDefectJson", "JSONException: " , e);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // This order, with localId after photoId and photo last, is the exact order
        // createFromParcel reads back.
        parcel.writeInt(defectId);
        parcel.writeString(location);
        parcel.writeString(type);
        parcel.writeString(item);
        parcel.writeString(desc);
        parcel.writeInt(status);
        parcel.writeString(statusDescEn);
        parcel.writeString(statusDescZht);
        parcel.writeString(statusDescZhs);
        parcel.writeString(completionDate);
        parcel.writeString(expectCompletionDate);
        parcel.writeInt(photoId);
        parcel.writeInt(localId);
        parcel.writeString(residentRemarks);
        parcel.writeString(systemRemarks);
        parcel.writeString(photoUrl);
        parcel.writeString(photo);
    }

    public static final Parcelable.Creator<HandoverDefectJson> CREATOR =
            new Parcelable.Creator() {
                @Override
                public HandoverDefectJson createFromParcel(Parcel parcel) {
                    HandoverDefectJson b = new HandoverDefectJson();
                    b.defectId = parcel.readInt();
                    b.location = parcel.readString();
                    b.type = parcel.readString();
                    b.item = parcel.readString();
                    b.desc = parcel.readString();
                    b.status = parcel.readInt();
                    b.statusDescEn = parcel.readString();
                    b.statusDescZht = parcel.readString();
                    b.statusDescZhs = parcel.readString();
                    b.completionDate = parcel.readString();
                    b.expectCompletionDate = parcel.readString();
                    b.photoId = parcel.readInt();
                    b.localId = parcel.readInt();
                    b.residentRemarks = parcel.readString();
                    b.systemRemarks = parcel.readString();
                    b.photoUrl = parcel.readString();
                    b.photo = parcel.readString();
                    return b;
                }

                @Override
                public Object[] newArray(int size)
                {
                    return new HandoverDefectJson[size];
                }
            };

    /**
     * Does two DAO lookups, one through getLocationName and one through getTypeName, and joins the
     * two names as "location, type".
     */
    public String getLabel(Context context) {
        return this.getLocationName(context) + ", " + this.getTypeName(context);
    }
}
