/*
 * Asks the server to delete one defect, then acts on the outcome on the UI thread. onPreExecute
 * shows a loading dialog. doInBackground posts a JSON body with the session id and the defect's id
 * to the deleteDefect endpoint and returns the server's result code. onPostExecute closes the
 * dialog, then shows the session-expired dialog, restarts the main screen after a result of 1, or
 * otherwise shows a network error.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.HandoverMain;
import com.syralio.homeEasy.handover.object.HandoverDefectJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Deletes a defect that was submitted to the server but is still pending there, then reloads the
 * defect list by opening the main screen again. params[0] is the session id.
 */
public class DefectSyncTask extends AsyncTask<String, Void, Integer> {

    private static final String TAG = "DefectSyncTask";

    public Context context;
    public HandoverDefectJson defect;
    public ProgressDialog progressDialog;
    public DefectDetailFragment fragment;

    public DefectSyncTask(Context context, HandoverDefectJson defect, DefectDetailFragment fragment) {
        this.context = context;
        this.defect = defect;
        this.fragment = fragment;
    }

    @Override
    public void onPreExecute() {
        progressDialog = ProgressDialog.show(context, context.getText(R.string.msg_loading_title),
                context.getText(R.string.msg_loading_data));
    }

    @Override
    public Integer doInBackground(String... params) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionId", params[0]);
            map.put("defectId", String.valueOf(defect.defectId));
            String body = new Gson().toJson(map);

            String url = new StringBuilder().append(AppConfig.getServerUrl()).append("/deleteDefect").toString();
            String response = HttpClientHolder.ensureClient().postJson(url, body, AppConfig.apiKey);
            Log.d(TAG, "DefectSyncTask response: " + response);

            if (!BitmapUtils.isBlank(response)) {
                int result = new JSONObject(response).getInt("result");
                // A result of 3 marks the shared session status as LOGOUT, and onPostExecute
                // checks that status before the result code.
                if (result == 3) {
                    SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
                }
                // Any parsed code is returned. Only 1 counts as success in onPostExecute; every
                // other code falls through to the internet error dialog.
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, "doInBackground, Exception: ", e);
        }
        // Null stands for a blank response or any exception, including a reply without an integer
        // result field.
        return null;
    }

    @Override
    public void onPostExecute(Integer result) {
        // The fragment's reference is cleared before the early return, so it never keeps pointing
        // at a finished task.
        fragment.task = null;
        // context is cast to Activity here and below, so the task must be created with an
        // Activity, or these casts throw ClassCastException.
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // This reads the static session status, not this task's result, so a LOGOUT status wins
        // over any result code.
        if (SessionState.status == DefectReportUtil.ResultStatus.LOGOUT) {
            Base.showSessionExpiredDialog(context);
        } else if (result != null && result == 1) {
            DefectReportUtil.updateTimestamp();
            // Like deleting a local defect: the main screen opens afresh and loads the list again.
            Intent intent = new Intent(context, HandoverMain.class);
            // CLEAR_TOP brings back an existing main screen by removing the activities above it,
            // and this screen is finished as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ((Activity) context).finish();
        } else {
            DefectReportUtil.createErrorDialog(context, R.string.error, R.string.msg_internet_error, R.string.ok).show();
        }
    }
}
