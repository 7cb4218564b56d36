/*
 * Sends one rating: a progress dialog is shown before the request, and doInBackground posts
 * sessionId and rating as JSON to the server's submitRating path. A result code of 3 also marks
 * the session as logged out. onPostExecute closes the dialog and reacts to the code: an error
 * dialog for null, the session-expired dialog for 3, a timestamp update for 1, and only a log line
 * otherwise. The context must be an Activity, because onPostExecute casts it to one.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app rating of AppRating (param 0, the number of stars) with the session id. The
 * result is the server's result code, or null when the call failed or the reply was unreadable.
 */
public class RatingSubmitTask extends AsyncTask<String, Void, Integer> {

	public final Context context;
	public ProgressDialog progressDialog;

	public RatingSubmitTask(Context context) {
		this.context = context;
	}

	@Override
	public void onPreExecute() {
		progressDialog = ProgressDialog.show(context, context.getText(R.string.msg_loading_title),
				context.getText(R.string.msg_uploading_data));
	}

	@Override
	public Integer doInBackground(String... params) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionId", DefectReportUtil.sessionId);
			map.put("rating", params[0]);
			String jsonBody = new Gson().toJson(map);
			Log.d("RatingSubmitTask", "jsonBody: " + jsonBody);
			String url = new StringBuilder().append(AppConfig.getServerUrl()).append("/submitRating").toString();
			String json = null;
			// A network failure is only logged, so json stays null and the blank check below turns
			// it into a null result.
			try {
				json = HttpClientHolder.ensureClient().postJson(url, jsonBody, AppConfig.apiKey);
			} catch (Exception ex) {
				Log.e("HttpClient", "Exception in postJsonHttps: ", ex);
			}
			Log.d("RatingSubmitTask", "json: " + json);
			if (BitmapUtils.isBlank(json)) {
				Log.d("RatingSubmitTask", "json is missing");
				return null;
			}
			// A reply without an int "result" field throws a JSONException, which the outer catch
			// logs before returning null.
			int result = new JSONObject(json).getInt("result");
			if (result == 3) {
				SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
			}
			return result;
		} catch (JSONException ex) {
			Log.e("RatingSubmitTask", "doInBackground, JSONException: ", ex);
		} catch (Exception ex) {
			Log.e("RatingSubmitTask", "doInBackground, Exception: ", ex);
		}
		return null;
	}

	@Override
	public void onPostExecute(Integer result) {
		// If the activity is finishing, nothing more is shown.
		if (context != null && ((Activity) context).isFinishing()) {
			return;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (result == null) {
			AlertDialog alert = DefectReportUtil.createErrorDialog(context, R.string.error, R.string.msg_internet_error, R.string.ok);
			alert.show();
		} else if (result == 3) {
			Base.showSessionExpiredDialog(context);
		} else if (result == 1) {
			DefectReportUtil.updateTimestamp();
		} else {
			Log.e("RatingSubmitTask", "RatingSubmitTask fail...");
		}
	}
}
