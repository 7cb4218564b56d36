/*
 * Describes one entry of the defect item lookup: a code, its type, its parent code, level,
 * sequence and display names in English, Simplified and Traditional Chinese.
 * HandoverDefectDao.findByCode returns these entries, and HandoverDefectJson reads their names for
 * location and type labels. An entry can be built empty, from a JSONObject or from a Parcel, and
 * getLocalizedName picks the name for the current app language.
 */
package com.syralio.homeEasy.handover.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DefectReportUtil;

public class HandoverDefectItemObject implements Parcelable
{
    /**
     * The lookup row's own id in HoDefectItemsLookup; 0 for an entry not read from the table.
     */
    public int id;
    public int level;
    public String code;
    public String type;
    public String parent;
    public int sequence;
    public String nameEn;
    public String nameZhs;
    public String nameZht;

    public HandoverDefectItemObject()
    {
        level = 0;
        code = "";
        type = "";
        parent = "";
        sequence = 0;
        nameEn = "";
        nameZhs = "";
        nameZht = "";
    }

    /**
     * Reads only the six string keys, so id, level and sequence stay 0. A missing key stops
     * reading at that point, and that field and every later one stay null.
     */
    public HandoverDefectItemObject(JSONObject json) {
        try
        {
            code = json.getString("code");
            type = json.getString("type");
            parent = json.getString("parent");
            nameEn = json.getString("nameEn");
            nameZhs = json.getString("nameZhs");
            nameZht = json.getString("nameZht");
        }
        catch(JSONException e)
        {
            Log.e("DefectItemObject", "JSONException: " , e);
        }
    }

    /**
     * English is checked first, then Traditional Chinese; any other language, Simplified Chinese
     * included, gets nameZhs.
     */
    public String getLocalizedName()
    {
        if (DefectReportUtil.isEnglish()) {
            return nameEn;
        } else if (DefectReportUtil.isTraditionalChinese()) {
            return nameZht;
        } else {
            return nameZhs;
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
        // The write order is three ints, then six strings, which differs from the order the fields
        // are declared in. createFromParcel reads in exactly this order, so both methods must
        // change together.
        parcel.writeInt(id);
        parcel.writeInt(level);
        parcel.writeInt(sequence);
        parcel.writeString(code);
        parcel.writeString(type);
        parcel.writeString(parent);
        parcel.writeString(nameEn);
        parcel.writeString(nameZhs);
        parcel.writeString(nameZht);
    }

    public static final Parcelable.Creator<HandoverDefectItemObject> CREATOR =
            new Parcelable.Creator() {
                @Override
                public HandoverDefectItemObject createFromParcel(Parcel parcel) {
                    HandoverDefectItemObject b = new HandoverDefectItemObject();
                    b.id = parcel.readInt();
                    b.level = parcel.readInt();
                    b.sequence = parcel.readInt();
                    b.code = parcel.readString();
                    b.type = parcel.readString();
                    b.parent = parcel.readString();
                    b.nameEn = parcel.readString();
                    b.nameZhs = parcel.readString();
                    b.nameZht = parcel.readString();
                    return b;
                }

                @Override
                public Object[] newArray(int size)
                {
                    return new HandoverDefectItemObject[size];
                }
            };
}
