/*
 * Pulls defectFormId from a JSON reply, keeping it 0 when the key is missing or not numeric.
 */
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDefectFormResponse {
    public int defectFormId;

    public NewDefectFormResponse() {
    }

    public NewDefectFormResponse(JSONObject jsonObject) {
        try {
            defectFormId = jsonObject.getInt("defectFormId");
            // These values are read but discarded; a missing key still throws and is only logged.
            jsonObject.getString("defectFormName");
            jsonObject.getBoolean("new");
        } catch (JSONException e) {
            Log.e("NewDefectFormJson", "JSONException: ", e);
        }
    }
}
