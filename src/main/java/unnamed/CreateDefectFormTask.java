/*
 * Posts the session id as JSON to the server's createDefectForm endpoint on a background thread
 * and hands the parsed reply to a callback. onPreExecute may show a loading dialog. doInBackground
 * creates the shared HTTPS client on first use, sends the request and parses the reply.
 * onPostExecute dismisses the dialog, then shows a session-expired dialog or calls the callback.
 * State is shared with other code through HttpClientHolder's client and SessionState.status, which
 * is set to LOGOUT here when the server answers with result 3.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syralio.homeEasy.R;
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

/**
 * Asynchronous task to create a new defect form.
 */
public class CreateDefectFormTask extends AsyncTask<String, String, NewDefectFormResponse> {

	private final static String TAG = "CreateDefectFormTask";

	/* progress loading dialog flag and dialog */
	public boolean showProgress; 
	public ProgressDialog progressDialog;
	public Context context;
	public CreateDefectCallback callback;

	/**
	 * Constructor.
	 * @param context submit defect form activity
	 * @param callback defect form result callback
	 * @param showProgress flag to indicate show progress dialog
	 */
	public CreateDefectFormTask(Context context, 
			CreateDefectCallback callback, 
			boolean showProgress) {
		this.context = context;
		this.callback = callback;
		this.showProgress = showProgress;
	}

	@Override
	public void onPreExecute() {
		if (showProgress) {
			progressDialog = ProgressDialog.show(context, context.getText(R.string.msg_loading_title), 
					context.getText(R.string.msg_loading_login));	
		}
		
	}

	@Override
	public NewDefectFormResponse doInBackground(String... params) {
		// sessionId
		String sessionId = params[0];

		String strResponse = null;

		// Stays null unless the server answers with result 1, so the callback gets null after a
		// network error, unparsable JSON or any other result code.
		NewDefectFormResponse response = null;
		
		try {

			// create a map for json object parameters
			Map<String, Object> map= new HashMap<String, Object>();
			map.put("sessionId", sessionId);

			String jsonText = new Gson().toJson(map);

			// lazily initialise the shared https client
			if (HttpClientHolder.client == null) {
				// If SSL setup throws, the client stays null and the exception is only logged; the
				// post below then fails, and a later run of the task tries the setup again.
				try {
					(HttpClientHolder.sslConfigurator = new SslConfigurator()).initDefaultSsl();
					Log.i("HttpClient", "------ init HttpClient ------");
					HttpClientHolder.client = new HttpClient();
				} catch (KeyStoreException exception) {
					Log.e("HttpClient", "KeyStoreException: ", exception);
				} catch (NoSuchAlgorithmException exception) {
					Log.e("HttpClient", "NoSuchAlgorithmException: ", exception);
				} catch (CertificateException exception) {
					Log.e("HttpClient", "CertificateException: ", exception);
				} catch (IOException exception) {
					Log.e("HttpClient", "IOException: ", exception);
				}
			}

	        String postUrl = AppConfig.getServerUrl() + "/createDefectForm";

	        try {
	        	// Any failure here is only logged, which leaves strResponse null so that parsing
	        	// is skipped.
	        	strResponse = HttpClientHolder.client.postJson(postUrl, jsonText, AppConfig.apiKey);
	        } catch (Exception exception) {
	        	Log.e("HttpClient", "Exception in postJsonHttps: ", exception);
	        }

			Log.d(TAG, "HandoverCreateDefectFormTask response: " + strResponse);
			if (!BitmapUtils.isBlank(strResponse)) {
				try {
					Log.d(TAG, "json returned");
					JSONObject jsonObj = new JSONObject(strResponse);

					// A result of 1 means success; 3 marks the session as logged out; any other
					// value leaves response null.
					if (jsonObj.getInt("result") == 1) {
						
						/* parse json response */
						response = new NewDefectFormResponse(jsonObj);

					}else if (jsonObj.getInt("result") == 3) {
						SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
					}
					
				} catch (JSONException exception) {
					Log.e(TAG, "doInBackground, " + strResponse + ", JSONException: ", exception);
				}	
			}

		} catch (Exception exception) {
			Log.e(TAG, "doInBackground, Exception: ", exception);
		}
		
		return response;
	}

	@Override
	public void onPostExecute(NewDefectFormResponse result) {
		
		// UI work is skipped when the owning activity is finishing; the cast requires the context
		// to be an Activity.
		if (context == null || !((Activity)context).isFinishing()) {
			// dismiss loading dialog
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;	
			}

			// A LOGOUT status takes precedence over the result, and in that case the callback is
			// not called.
			if (SessionState.status == DefectReportUtil.ResultStatus.LOGOUT) {
				
				// show session expired dialog
				Base.showSessionExpiredDialog(context);
			}else {
				
				// call callback
				callback.onCreateDefectResult(result);		
			}
		}			

	}
}
