/*
 * Fetches the defect lookup list from the server in the background while a progress dialog that
 * cannot be cancelled is shown. On the UI thread it then decides whether to keep the stored lookup
 * data or replace it. doInBackground posts the session id as JSON and creates the shared HTTPS
 * client if there is none yet. It parses the reply into the defects list and records the server
 * version, or marks the session as logged out on result code 3. onPostExecute compares that
 * version and item count with the stored table, then starts either DefectListRetry or
 * DefectListUpdater on a new thread.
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
import com.syralio.homeEasy.handover.object.HandoverDefectItemObject;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefectLookUpTask extends AsyncTask<String, Void, List<HandoverDefectItemObject>> {
    public ProgressDialog progressDialog;
    public Context context;
    /**
     * Parsed items are appended here, and doInBackground returns this same list object on success.
     */
    public List<HandoverDefectItemObject> defects = new ArrayList<HandoverDefectItemObject>();
    public HandoverDefectItemObject lastItem;
    /**
     * Server version from the last successful reply; it stays 0 when no successful reply arrives.
     */
    public int version;
    public int counter;
    public int offset;
    public DefectLookUpCallback callback;
    /**
     * A Handler made with no arguments is bound to the looper of the thread that constructs the
     * task.
     */
    public Handler handler = new Handler();

    public DefectLookUpTask(Context context, DefectLookUpCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        // Both counters are reset to 0 before each run.
        counter = 0;
        offset = 0;

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getText(R.string.msg_loading_title));
        progressDialog.setMessage(context.getText(R.string.msg_loading_data));
        progressDialog.setIndeterminate(false);
        // Back press cannot close the dialog; this class dismisses it only on the logout and error
        // paths.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    public List<HandoverDefectItemObject> doInBackground(String... params) {
        // Once the lookup is marked loaded, no request is made and null is returned, which
        // onPostExecute handles like a failed fetch.
        if (!AppConfig.defectLookupLoaded) {
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // params[0] must be the session id; calling execute with no argument throws here,
                // and the outer catch logs it.
                hashMap.put("sessionId", params[0]);
                String postBody = new Gson().toJson(hashMap);
                Log.i("DefectLookUpTask", "request json body built");

                // Create the shared HTTPS client on first use
                if (HttpClientHolder.client == null) {
                    // If construction throws, the client stays null, so postJson below throws, the
                    // catch logs it, and response stays null.
                    try {
                        HttpClientHolder.sslConfigurator = new SslConfigurator();
                        Log.i("HttpClient", "------ init HttpClient ------");
                        HttpClientHolder.client = new HttpClient();
                    }
                    catch (KeyStoreException e) {
                        Log.e("HttpClient", "KeyStoreException: ", e);
                    }
                    catch (NoSuchAlgorithmException e) {
                        Log.e("HttpClient", "NoSuchAlgorithmException: ", e);
                    }
                    catch (CertificateException e) {
                        Log.e("HttpClient", "CertificateException: ", e);
                    }
                    catch (IOException e) {
                        Log.e("HttpClient", "IOException: ", e);
                    }
                }

                String url = new StringBuilder().append(AppConfig.getServerUrl())
                        .append("/defectLookupList").toString();
                String response = null;
                try {
                    response = HttpClientHolder.client.postJson(url, postBody, AppConfig.apiKey);
                }
                catch (Exception e) {
                    Log.e("HttpClient", "Exception in postJsonHttps: ", e);
                }

                Log.d("DefectLookUpTask", "HandoverGetDefectLookUpTask response: " + response);

                // A null or blank response skips parsing, and the method ends by returning null.
                if (!BitmapUtils.isBlank(response)) {
                    try {
                        Log.d("DefectLookUpTask", "json returned");
                        JSONObject result = new JSONObject(response);
                        // Only result code 1 counts as success; any code other than 1 or 3 falls
                        // through and returns null.
                        if (result.getInt("result") == 1) {
                            version = result.getInt("version");

                            JSONArray itemList = (JSONArray)result.get("defectLookupList");
                            for(int i = 0; i < itemList.length(); i++) {
                                // lastItem ends up holding the final entry of the array.
                                lastItem = new HandoverDefectItemObject((JSONObject)itemList.get(i));
                                defects.add(lastItem);
                            }
                            return defects;
                        }
                        else if (result.getInt("result") == 3) {
                            // Code 3 sets the shared session status, and onPostExecute checks it
                            // before anything else.
                            SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
                        }
                    } catch (JSONException e) {
                        Log.e("DefectLookUpTask", "doInBackground, " + response + ", " + "JSONException: ", e);
                    }
                }
                else {
                    Log.e("DefectLookUpTask", "JSONObject is null");
                }
            } catch (Exception e) {
                Log.e("DefectLookUpTask", "doInBackground, " + "Exception: ", e);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(List<HandoverDefectItemObject> list) {
        // Work continues when context is null or its Activity is not finishing.
        if (context == null || !((Activity)context).isFinishing()) {
            if (SessionState.status == DefectReportUtil.ResultStatus.LOGOUT) {
                progressDialog.dismiss();
                Base.showSessionExpiredDialog(context);
                return;
            }

            DefectReportUtil.updateTimestamp();
            HandoverDefectDao hoDao = new HandoverDefectDao(context, DefectReportUtil.getTermHoVersion(context));
            // Counts the rows already stored so they can be compared with the fetched list.
            int size = hoDao.count();
            hoDao.close();

            Log.i("DefectLookUpTask", "HO verNo: " + version);
            Log.i("DefectLookUpTask", "HO saved verNo: " + DefectReportUtil.getTermHoVersion(context));

            // Nothing fetched and nothing stored, for example a failed request with an empty
            // table, shows the network error dialog.
            if (list == null && size == 0) {
                Log.e("DefectLookUpTask", "list null");
                progressDialog.dismiss();

                DefectReportUtil.createErrorDialog(context, R.string.error, R.string.msg_internet_error, R.string.ok).show();
            }
            else {
                // Stored data is kept when the server version is not newer and either nothing was
                // fetched or the counts match. Example: stored version 5 with 40 rows and fetched
                // version 5 with 40 items takes the retry path, while fetched version 6 clears the
                // table and takes the updater path.
                if (version <= DefectReportUtil.getTermHoVersion(context) && (list == null || size == list.size())) {
                    Thread handlerThread = new Thread(new DefectListRetry(this));
                    handlerThread.start();
                }
                else {
                    if (size > 0) {
                        hoDao = new HandoverDefectDao(context, DefectReportUtil.getTermHoVersion(context));
                        // Existing rows are deleted before DefectListUpdater receives the new
                        // list.
                        hoDao.db.delete("HoDefectItemsLookup", null, null);
                        hoDao.close();
                    }

                    Thread handlerThread = new Thread(new DefectListUpdater(this, list));
                    handlerThread.start();
                }

                // The flag is set only after one of the two threads starts, so a failed load with
                // an empty table leaves it false and allows another attempt.
                AppConfig.defectLookupLoaded = true;
            }
        }
    }
}
