package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.HandoverCreateDefectForm;
import com.syralio.homeEasy.handover.object.HandoverDefectFormJson;
import com.syralio.homeEasy.handover.object.HandoverDefectJson;
import com.syralio.homeEasy.handover.object.HandoverDefectObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the member's defect forms with their defects from the server, and puts the defects saved
 * on the device and not yet submitted in front of them as one form of status 0 and formId 0. The
 * result goes to the report page: its forms, the chart's done/total and the submit area, which
 * shows only while defects are pending; the list is built once the lookup table is loaded.
 * params[0] is the session id.
 */
public class ReportLoadTask extends AsyncTask<String, Void, ArrayList<HandoverDefectFormJson>> {

    private static final String TAG = "ReportLoadTask";

    public Context context;
    public MyDefectReportFragment fragment;

    public ReportLoadTask(Context context, MyDefectReportFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void onPreExecute() {
        if (fragment.progressLayout != null) {
            fragment.progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ArrayList<HandoverDefectFormJson> doInBackground(String... params) {
        ArrayList<HandoverDefectFormJson> forms = null;
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionId", params[0]);
            String body = new Gson().toJson(map);

            String url = new StringBuilder().append(AppConfig.getServerUrl()).append("/getDefectFormList").toString();
            String response = HttpClientHolder.ensureClient().postJson(url, body, AppConfig.apiKey);
            Log.d(TAG, "ReportLoadTask response: " + response);

            if (!BitmapUtils.isBlank(response)) {
                JSONObject json = new JSONObject(response);
                // Result 1 is success and 3 an expired session; anything else gives no list.
                if (json.getInt("result") == 1) {
                    forms = new ArrayList<HandoverDefectFormJson>();
                    JSONArray formList = json.getJSONArray("defectFormList");
                    for (int i = 0; i < formList.length(); i++) {
                        forms.add(new HandoverDefectFormJson(formList.getJSONObject(i)));
                    }
                } else if (json.getInt("result") == 3) {
                    SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
                }
            }

            if (forms != null) {
                DefectDatabase db = new DefectDatabase(context, 2);
                ArrayList<HandoverDefectObject> saved = db.getDefects();
                db.close();

                if (saved.size() > 0) {
                    HandoverDefectFormJson pendingForm = new HandoverDefectFormJson();
                    for (HandoverDefectObject object : saved) {
                        pendingForm.defectList.add(new HandoverDefectJson(object));
                    }
                    forms.add(0, pendingForm);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "doInBackground, Exception: ", e);
            forms = null;
        }
        return forms;
    }

    @Override
    public void onPostExecute(ArrayList<HandoverDefectFormJson> forms) {
        // This load is over, so the page's next resume may start another.
        if (MyDefectReportFragment.reloadTask == this) {
            MyDefectReportFragment.reloadTask = null;
        }
        if (((Activity) context).isFinishing() || !fragment.isAdded() || fragment.rootLayout == null) {
            return;
        }
        fragment.progressLayout.setVisibility(View.GONE);

        if (SessionState.status == DefectReportUtil.ResultStatus.LOGOUT) {
            Base.showSessionExpiredDialog(context);
            return;
        }
        if (forms == null) {
            fragment.onDataError();
            return;
        }
        DefectReportUtil.updateTimestamp();
        fragment.defectForms = forms;

        // The chart counts every defect; statuses 5 and 6 count as done.
        int total = 0;
        int done = 0;
        HandoverDefectFormJson pendingForm = null;
        for (HandoverDefectFormJson form : forms) {
            if (form.formId == 0 && form.status == 0) {
                pendingForm = form;
            }
            for (HandoverDefectJson defect : form.defectList) {
                total++;
                if (defect.status == 5 || defect.status == 6) {
                    done++;
                }
            }
        }
        fragment.reportWidget.total = total;
        fragment.reportWidget.done = done;
        fragment.reportWidget.buildLayout();

        showSubmitArea(pendingForm);

        // The rows name their location, category, item and defect from the lookup table: the page
        // is the lookup's callback, so its list is built once the table is loaded (the download
        // runs only once a session, later runs keep the stored rows).
        new DefectLookUpTask(context, fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DefectReportUtil.sessionId);
    }

    /**
     * Opens the submit area (note, description and "Tap to submit") while a pending form exists,
     * and closes it to zero height otherwise. The button submits that form.
     */
    public void showSubmitArea(final HandoverDefectFormJson pendingForm) {
        Base base = (Base) context;
        ViewGroup.LayoutParams params = fragment.submitContainer.getLayoutParams();
        if (pendingForm != null) {
            Bitmap note = DefectReportUtil.getCachedBitmap(context, R.drawable.ico_note_submit);
            int noteHeight = DefectReportUtil.getScaledHeight(note, DefectReportUtil.toPxWidth640(note.getWidth()));
            fragment.submitDescText.measure(0, 0);
            int descHeight = Math.max(noteHeight, fragment.submitDescText.getMeasuredHeight());
            params.height = base.titleButtonSize + descHeight + base.margin * 3;

            fragment.submitButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HandoverCreateDefectForm.class);
                    intent.putExtra("defectForm", pendingForm);
                    context.startActivity(intent);
                }
            });
        } else {
            params.height = 0;
            fragment.submitButtonText.setOnClickListener(null);
        }
        fragment.submitContainer.setLayoutParams(params);
    }
}
