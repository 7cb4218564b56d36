/*
 * Uploads the locally stored handover defects to the server one at a time on a background thread
 * while a horizontal progress dialog is shown. onPreExecute resets the counters and opens the
 * dialog. doInBackground sends each defect through submitDefect, deletes accepted ones and posts
 * progress to the handler's thread. onPostExecute closes the dialog and reports through the
 * callback. A server result of 1 means accepted, and the first defect not accepted ends the run. A
 * logout seen in submitDefect is stored in the shared SessionState and checked once the run ends.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.object.HandoverDefectObject;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

// this task uploades the data in the handover defect db to server ,
// after successfully uploade the data , delete it from the local db
public class DefectSubmitTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Used for the dialog, string resources and the database; onPostExecute casts it to Activity,
     * so a non-null context must be one.
     */
    public final Context context;

    /**
     * Gets submitDefectForm when the result is 1, otherwise onSubmitFailure with the result, which
     * may be null.
     */
    public SubmitCallback callback;

    public ProgressDialog progressDialog;

    // for showing the progress of uploading the data
    public int progress;

    /**
     * The no-argument Handler binds to the constructing thread's looper, so the task must be built
     * on the UI thread for progress posts to reach the dialog.
     */
    public Handler handler = new android.os.Handler();

    /**
     * Counts defects attempted so far, including the current one. With 20 defects, progress
     * becomes 10 at count 2 (20*1/10), 20 at count 4, and 100 at count 20. Counts in between keep
     * the previous value.
     */
    public int submittedCount;

    /**
     * @param context:  The context of this task.
     * @param callback: Callback
     */
    public DefectSubmitTask(Context context, SubmitCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    // display a loading progress dialog
    @Override
    public void onPreExecute() {
        progress = 0;
        submittedCount = 0;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getText(R.string.msg_loading_title));
        progressDialog.setMessage(context.getText(R.string.msg_uploading_data));
        progressDialog.setIndeterminate(false);
        // Not cancelable, so only onPostExecute closes it.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    /**
     * @param params: param[0]: the session id;
     *                param[1]: the defect form id
     */
    @Override
    public Integer doInBackground(String... params) {
        // Stays null on any failure; only a run in which every defect is accepted sets it to 1.
        Integer result = null;
        try {
            DefectDatabase db = new DefectDatabase(context, 2);

            ArrayList<HandoverDefectObject> defectObjects = db.getDefects();

            submittedCount = 0;
            for (HandoverDefectObject defectObject : defectObjects) {
                submittedCount++;
                // A non-numeric form id in params[1] throws NumberFormatException, caught below,
                // and the result stays null.
                defectObject.defectFormId = Integer.valueOf(params[1]);

                Integer submitDefectResult = submitDefect(defectObject, params[0]);
                // Only 1 counts as accepted; null, 3 or any other code ends the loop.
                if (submitDefectResult != null && (submitDefectResult.intValue() == 1)) {
                    int id = defectObject.id;
                    // Deleted right away, so a later failure in this run does not send it again.
                    db.deleteDefect(id);// if the submission is successful then delete it from the local db

                    // calculate the progress
                    if (submittedCount == defectObjects.size() * 1 / 10)
                        progress = 10;
                    else if (submittedCount == defectObjects.size() * 2 / 10)
                        progress = 20;
                    else if (submittedCount == defectObjects.size() * 3 / 10)
                        progress = 30;
                    else if (submittedCount == defectObjects.size() * 4 / 10)
                        progress = 40;
                    else if (submittedCount == defectObjects.size() * 5 / 10)
                        progress = 50;
                    else if (submittedCount == defectObjects.size() * 6 / 10)
                        progress = 60;
                    else if (submittedCount == defectObjects.size() * 7 / 10)
                        progress = 70;
                    else if (submittedCount == defectObjects.size() * 8 / 10)
                        progress = 80;
                    else if (submittedCount == defectObjects.size() * 9 / 10)
                        progress = 90;
                    else if (submittedCount == defectObjects.size())
                        progress = 100;

                    // update the progress on the UI thread.
                    handler.post(new DefectSubmitHandler(this));
                } else {
                    // Skips the bulk delete; defects not yet accepted stay in the local db for the
                    // next run.
                    db.close();
                    // Null here makes onPostExecute report failure.
                    return result;
                }
            }

            // Reached only when every defect was accepted; removes any HoDefect rows left for the
            // current member.
            db.database.delete("HoDefect", "member_id = ?", new String[]{String.valueOf(DefectReportUtil.memberId)});
            db.close();
            result = 1;
        } catch (Exception e) {
            // A database or parsing exception also ends here with result null.
            Log.e(TAG, "doInBackground, Exception: ", e);
        }

        return result;
    }


    @Override
    public void onPostExecute(Integer result) {
        // When the activity is finishing, nothing runs: no dismissal and no callback.
        if (context == null || !((Activity) context).isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // submitDefect sets LOGOUT when the server returns 3; this takes priority over the
            // result, and neither callback is called.
            if (SessionState.status == DefectReportUtil.ResultStatus.LOGOUT) {
                Base.showSessionExpiredDialog(context);
            } else {
                // Refreshed after both success and failure, but not after logout.
                DefectReportUtil.updateTimestamp();
                if (result != null && (result.intValue() == 1))
                    callback.submitDefectForm();
                else
                    callback.onSubmitFailure(result);
            }
        }
    }

    private static final String TAG = "DefectSubmitTask";

    /**
     * Builds the JSON body for one defect, posts it to the /submitDefect endpoint and returns the
     * integer "result" from the reply. It returns null when no usable reply arrives.
     */
    public final Integer submitDefect(HandoverDefectObject object, String sessionId) {
        JSONObject jobj = null;
        try {
            // create a hashmap
            HashMap map = new HashMap();
            map.put("sessionId", sessionId);// set up the session Id
            // The form id is sent as a string.
            map.put("defectFormId", String.valueOf(object.defectFormId));
            map.put("location", object.location);
            map.put("type", object.type);
            map.put("item", object.item);
            map.put("desc", object.desc);
            map.put("remarks", object.remarks);
            map.put("photo", object.photo);

            // serialize the request body to JSON
            GsonBuilder builder = new GsonBuilder();
            // Keeps characters such as <, > and & unescaped, so text and photo data arrive as
            // written.
            builder.disableHtmlEscaping();
            String contents = builder.create().toJson(map);
            // send the http request
            Log.i(TAG, "request json body prepared");
            // The shared client is created on first use and reused afterwards. If creation throws,
            // it stays null, the post below throws, and response stays null. Creation is tried
            // again on the next call.
            if (HttpClientHolder.client == null) {
                try {
                    HttpClientHolder.sslConfigurator = new SslConfigurator();
                    Log.i("HttpClient", "------ init HttpClient ------");
                    HttpClientHolder.client = new HttpClient();
                } catch (KeyStoreException e) {
                    Log.e("HttpClient", "KeyStoreException: ", e);
                } catch (NoSuchAlgorithmException e) {
                    Log.e("HttpClient", "NoSuchAlgorithmException: ", e);
                } catch (CertificateException e) {
                    Log.e("HttpClient", "CertificateException: ", e);
                } catch (IOException e) {
                    Log.e("HttpClient", "IOException: ", e);
                }
            }
            String url = new StringBuilder().append(AppConfig.getServerUrl()).append("/submitDefect").toString();
            String response = null;
            try {
                // The API key is passed with the JSON body; any exception is logged and leaves
                // response null.
                response = HttpClientHolder.client.postJson(url, contents, AppConfig.apiKey);
            } catch (Exception e) {
                Log.e("HttpClient", "Exception in postJsonHttps: ", e);
            }
            Log.d(TAG, "HandoverDefectSubmitTask response: " + response);


            // When isBlank reports the response blank, parsing is skipped and null is returned.
            if (!BitmapUtils.isBlank(response)) {
                //parse the json
                try {
                    Log.d(TAG, "json returned");
                    jobj = new JSONObject(response);
                    // A response without an integer "result" throws JSONException and ends in
                    // null. Result 3 means the session was logged out.
                    if (jobj.getInt("result") == 3) {
                        SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
                    }
                    // Any integer code is returned unchanged; the caller treats only 1 as success.
                    return jobj.getInt("result");
                } catch (JSONException e) {
                    Log.e(TAG, "doInBackground, " + response + ", JSONException: ", e);

                }
            } else {
                Log.e(TAG, "JSONObject is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "doInBackground, Exception: ", e);
        }

        // Reached after a blank response, a JSON error or any other exception.
        return null;
    }
}
