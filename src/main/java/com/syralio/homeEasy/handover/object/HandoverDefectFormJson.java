/*
 * Holds one handover defect form and moves it between Android components as a Parcelable. A form
 * has a name, id, sequence number, submission date, a status code with status text in English,
 * Traditional and Simplified Chinese, three remarks and a list of HandoverDefectJson defects. It
 * is filled either with empty values by the no-argument constructor or from a JSONObject, whose
 * defectList array is turned element by element into HandoverDefectJson objects. writeToParcel and
 * CREATOR.createFromParcel handle the same fields in the same order, so a field added to one must
 * go at the same position in the other.
 */
package com.syralio.homeEasy.handover.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandoverDefectFormJson implements Parcelable
{
    public String formName;
    public int formId;
    public int seqNo;
    public String submissionDate;
    /**
     * This initializer runs before either constructor body, so the JSON constructor still leaves
     * an empty, non-null list when it throws before reaching the defectList key.
     */
    public ArrayList<HandoverDefectJson> defectList = new ArrayList<>();
    public int status;
    public String statusDescEn;
    public String statusDescZht;
    public String statusDescZhs;

    /**
     * Neither constructor sets the remarks, so they stay null until assigned directly or read back
     * from a Parcel; Parcel.writeString carries a null through and readString returns it as null.
     */
    public String remarkOne;
    public String remarkTwo;
    public String remarkThree;

    public HandoverDefectFormJson()
    {
        formName = "";
        formId = 0;
        seqNo = 0;
        submissionDate = "";
        defectList = new ArrayList();
        status = 0;
        statusDescEn = "";
        statusDescZht = "";
        statusDescZhs = "";
    }

    /**
     * Keys are read in order. A missing or mistyped key throws; the exception is logged, and that
     * field and every later one stay null or 0, and defectList keeps the defects read so far. The
     * three remarks are never read here and stay null.
     */
    public HandoverDefectFormJson(JSONObject json) {
        try
        {
            formName = json.getString("formName");
            formId = json.getInt("formId");
            seqNo = json.getInt("seqNo");
            submissionDate = json.getString("submissionDate");
            status = json.getInt("status");
            statusDescEn = json.getString("statusDescEn");
            statusDescZht = json.getString("statusDescZht");
            statusDescZhs = json.getString("statusDescZhs");


            // defectList must be a JSON array of objects. Anything else throws JSONException, which
            // this catch handles.
            JSONArray defectListJson = json.getJSONArray("defectList");
            defectList = new ArrayList<>();
            for (int i = 0; i < defectListJson.length(); i++) {
                // HandoverDefectJson catches its own JSONException, so an element with missing
                // keys still becomes a partly filled defect; only an element that is not a JSON
                // object stops the loop.
                HandoverDefectJson defect = new HandoverDefectJson(defectListJson.getJSONObject(i));
                defectList.add(defect);
            }
        }
        catch(JSONException e)
        {
            Log.e("HandoverDefectFormJson", "JSONException: " , e);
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
        parcel.writeString(formName);
        parcel.writeInt(formId);
        parcel.writeInt(seqNo);
        parcel.writeString(submissionDate);
        // writeArray writes each element together with its class, so createFromParcel must read it
        // back with readArrayList at this same position, after submissionDate and before status.
        parcel.writeArray(defectList.toArray());
        parcel.writeInt(status);
        parcel.writeString(statusDescEn);
        parcel.writeString(statusDescZht);
        parcel.writeString(statusDescZhs);
        parcel.writeString(remarkOne);
        parcel.writeString(remarkTwo);
        parcel.writeString(remarkThree);
    }

    public static final Parcelable.Creator<HandoverDefectFormJson> CREATOR =
            new Parcelable.Creator() {
                @Override
                public HandoverDefectFormJson createFromParcel(Parcel parcel) {
                    HandoverDefectFormJson b = new HandoverDefectFormJson();
                    b.formName = parcel.readString();
                    b.formId = parcel.readInt();
                    b.seqNo = parcel.readInt();
                    b.submissionDate = parcel.readString();
                    // The HandoverDefectJson class loader lets the Parcel find that class's
                    // CREATOR for each element; an empty list written as an empty array comes back
                    // as an empty list.
                    b.defectList = parcel.readArrayList(HandoverDefectJson.class.getClassLoader());
                    b.status = parcel.readInt();
                    b.statusDescEn = parcel.readString();
                    b.statusDescZht = parcel.readString();
                    b.statusDescZhs = parcel.readString();
                    b.remarkOne = parcel.readString();
                    b.remarkTwo = parcel.readString();
                    b.remarkThree = parcel.readString();
                    return b;
                }

                @Override
                public Object[] newArray(int size)
                {
                    return new HandoverDefectFormJson[size];
                }
            };
}
