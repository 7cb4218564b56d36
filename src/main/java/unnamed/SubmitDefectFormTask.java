/*
 * Submits the defect form to the server on a background thread while a progress dialog is shown.
 * onPreExecute opens the dialog; doInBackground packs the session id from the first execute
 * argument and the form fields into a map, serialises it with Gson, creates the shared HTTP client
 * on first use, posts the JSON to the submitDefectForm endpoint and parses the reply. It returns 1
 * only for a result of 1 and null otherwise, and a result of 3 marks the shared session state as
 * logged out. onPostExecute then closes the dialog and shows the session-expired dialog or calls
 * the listener.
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

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitDefectFormTask extends AsyncTask
{
    public final Context context;
    public ProgressDialog progressDialog;
    public DefectFormData form;
    /**
     * Written in the background step on success and read by onPostExecute, which runs after it.
     */
    public String successMessage;
    public DefectFormActionListener listener;

    public SubmitDefectFormTask(Context context, DefectFormActionListener listener, DefectFormData form)
    {
        this.context = context;
        this.listener = listener;
        this.form = form;
    }

    @Override
    public void onPreExecute()
    {
        progressDialog = ProgressDialog.show(context, this.context.getText(R.string.msg_loading_title), this.context.getText(R.string.msg_loading_login));
    }

    @Override
    public Object doInBackground(Object[] objects)
    {
        // This raw AsyncTask's execute(token) passes an Object[], which cannot be cast to String[].
        Object[] args = objects;

        try
        {
            HashMap arguments = new HashMap();
            // The caller must pass the session id as the first execute argument; with none, the
            // index error is caught by the outer catch and the task returns null.
            arguments.put("sessionId", args[0]);

            // Int fields are sent as their decimal strings.
            arguments.put("title", String.valueOf(form.title));
            arguments.put("surname", form.surname);
            arguments.put("mobileNum", form.mobileNum);
            arguments.put("keyType", String.valueOf(form.keyType));
            arguments.put("keyCode", form.keyCode);
            arguments.put("lang", DefectReportUtil.getLangCode());
            arguments.put("inspectorName", form.inspectorName);
            arguments.put("inspectorEmail", form.inspectorEmail);

            String jsonBody = new Gson().toJson(arguments);
            Log.i("SubmitDefectFormTask", "request json body prepared");

            // The client is built once and kept in HttpClientHolder for later calls; if SSL setup
            // throws, the error is only logged and the client stays null, so the post below
            // throws, is caught, and result stays null.
            if (HttpClientHolder.client == null)
            {
                try
                {
                    HttpClientHolder.sslConfigurator = new SslConfigurator();
                    HttpClientHolder.sslConfigurator.initDefaultSsl();

                    Log.i("HttpClient", "------ init HttpClient ------");
                    HttpClientHolder.client = new HttpClient();
                }
                catch (KeyStoreException e)
                {
                    Log.e("HttpClient", "KeyStoreException: ", e);
                }
                catch (NoSuchAlgorithmException e)
                {
                    Log.e("HttpClient", "NoSuchAlgorithmException: ", e);
                }
                catch (CertificateException  e)
                {
                    Log.e("HttpClient", "CertificateException: ", e);
                }
                catch (IOException e)
                {
                    Log.e("HttpClient", "IOException: ", e);
                }
            }

            String result = null;
            String requestUrl = AppConfig.getServerUrl() + "/submitDefectForm";
            try
            {
                result = HttpClientHolder.client.postJson(requestUrl, jsonBody, AppConfig.apiKey);
            }
            catch (Exception e)
            {
                Log.e("HttpClient", "Exception in postJsonHttps: ", e);
            }
            Log.d("SubmitDefectFormTask", "HandoverSubmitDefectFormTask response: "+result);

            // A null or blank reply skips parsing and ends in a null return.
            if (!BitmapUtils.isBlank(result))
            {
                try
                {
                    Log.d("SubmitDefectFormTask", "json returned");

                    JSONObject jsonObj = new JSONObject(result);

                    // Only a result of 1 returns a value, the boxed Integer 1; a reply without a
                    // result key throws JSONException, which is logged.
                    if (jsonObj.getInt("result") == 1)
                    {
                        successMessage = jsonObj.getString("successMessage");
                        return jsonObj.getInt("result");
                    }
                    else
                    {
                        // Result 3 records logout in the shared SessionState; any other code falls
                        // through to null.
                        if (jsonObj.getInt("result") == 3)
                        {
                            SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
                        }
                    }
                }
                catch (JSONException e)
                {
                    Log.e("SubmitDefectFormTask", "doInBackground, "+result+", JSONException: ", e);
                }
            }
            else
            {
                Log.e("SubmitDefectFormTask", "JSONObject is null");
            }
        }
        catch (Exception e)
        {
            Log.e("SubmitDefectFormTask", "doInBackground, Exception: ", e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Object obj)
    {
        // Either 1 or null, since doInBackground returns nothing else.
        Integer result = (Integer) obj;

        // Casts context to Activity and skips all UI work once that activity is finishing.
        if (context != null && ((Activity) context).isFinishing()) return;

        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        //LOGOUT
        if (SessionState.status == DefectReportUtil.ResultStatus.LOGOUT)
        {
            // The shared logout status is checked before the result, so it overrides any returned
            // value.
            Base.showSessionExpiredDialog(context);
        }
        else
        {
            // The timestamp is refreshed whenever the session was not logged out, on success or
            // failure.
            DefectReportUtil.updateTimestamp();
            if (result != null && result.intValue() == 1)
            {
                listener.onSaveOwnerAndFinish(successMessage);
            }
            else
            {
                // Receives null on every failure, since doInBackground returns no other failure
                // value.
                listener.onFailure(result);
            }
        }
    }
}
