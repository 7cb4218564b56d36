/*
 * Posts the device's push setting, its token and a language code as JSON to the server's
 * /updateDeviceSettings endpoint on a background thread. doInBackground builds the body with Gson
 * and creates the shared HttpClientHolder client on first use. It returns the raw reply, or null
 * on any failure or a blank reply. On the UI thread, onPostExecute skips all work if the Activity
 * is finishing. On result 3 it marks SessionState as logged out and, while a session id is held,
 * shows the session-expired dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syralio.homeEasy.activity.Base;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLangTask extends AsyncTask<String, Void, String> {

	public final Context context;

	public UpdateLangTask(Context context) {
		this.context = context;
	}

	@Override
	public void onPreExecute() {
	}

	/**
	 * Runs on a worker thread. The outer catch turns any exception raised while building the body
	 * into a null result.
	 */
	@Override
	public String doInBackground(String... params) {
		try {
			// Traditional Chinese is tested before simplified, and any other locale falls back to
			// "en".
			String lang = DefectReportUtil.isTraditionalChinese() ? "zht"
					: DefectReportUtil.isSimplifiedChinese() ? "zhs" : "en";
			Map<String, String> map = new HashMap<String, String>();
			map.put("acceptPush", "Y");
			map.put("deviceToken", DeviceTokens.getToken(context));
			map.put("lang", lang);
			Gson gson = new Gson();
			String jsonBody = gson.toJson(map);
			Log.d("UpdateLangTask", "jsonBody: " + jsonBody);
			// Set up the shared HTTPS client on first use
			if (HttpClientHolder.client == null) {
				// The configurator is stored in the holder before initDefaultSsl runs, so it stays
				// set even if that call throws. On any of the four caught exceptions the client
				// itself is left null.
				try {
					(HttpClientHolder.sslConfigurator = new SslConfigurator()).initDefaultSsl();
					Log.i("HttpClient", "------ init HttpClient ------");
					HttpClientHolder.client = new HttpClient();
				} catch (KeyStoreException ex) {
					Log.e("HttpClient", "KeyStoreException: ", ex);
				} catch (NoSuchAlgorithmException ex) {
					Log.e("HttpClient", "NoSuchAlgorithmException: ", ex);
				} catch (CertificateException ex) {
					Log.e("HttpClient", "CertificateException: ", ex);
				} catch (IOException ex) {
					Log.e("HttpClient", "IOException: ", ex);
				}
			}
			StringBuilder sb = new StringBuilder();
			String url = sb.append(AppConfig.getServerUrl()).append("/updateDeviceSettings").toString();
			String json = null;
			try {
				// If the client is still null here, the call throws and the catch below logs it.
				// json then stays null, and the blank check turns that into a null result.
				json = HttpClientHolder.client.postJson(url, jsonBody, AppConfig.apiKey);
			} catch (Exception ex) {
				Log.e("HttpClient", "Exception in postJsonHttps: ", ex);
			}
			Log.d("UpdateLangTask", "UpdateLangTask: " + json);
			// An empty or whitespace-only reply returns null, the same as a failed request, so
			// onPostExecute treats the two alike.
			if (BitmapUtils.isBlank(json)) {
				Log.d("UpdateLangTask", "json is missing");
				return null;
			}
			return json;
		} catch (Exception ex) {
			Log.e("UpdateLangTask", "doInBackground, Exception: ", ex);
			return null;
		}
	}

	@Override
	public void onPostExecute(String json) {
		// The cast requires the context to be an Activity. A null context skips this check and
		// processing goes on.
		if (context != null && ((Activity) context).isFinishing()) {
			return;
		}
		if (json == null) {
			Log.e("UpdateLangTask", "json is null");
			return;
		}
		try {
			// getInt throws JSONException when "result" is missing or not a number. The catch
			// below logs it and leaves the session state unchanged.
			JSONObject jsonObject = new JSONObject(json);
			// result 1 means success, 3 means the session was logged out
			if (jsonObject.getInt("result") != 1) {
				Log.e("UpdateLangTask", "UpdateLangTask fail...");
				if (jsonObject.getInt("result") == 3) {
					SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
				}
			}
			// The logout reply itself shows the dialog. Only a session that is still held can
			// expire; the login page holds none.
			if (jsonObject.getInt("result") == 3 && !BitmapUtils.isBlank(DefectReportUtil.sessionId)) {
				Base.showSessionExpiredDialog(context);
			}
		} catch (JSONException jse) {
			Log.e("UpdateLangTask", "UpdateLangTask, Exception: ", jse);
		}
	}
}
