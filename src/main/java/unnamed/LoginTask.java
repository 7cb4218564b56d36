/*
 * Signs a user in off the UI thread and then acts on the server's reply. A progress dialog is
 * shown first. In the background, the login id, password, optional device token, language, OS type
 * and device model are posted as JSON to the server's /login path. The result is the raw reply
 * string, or null for any failure. Back on the UI thread, the reply goes to
 * DefectReportUtil.applyLoginResponse, and the task branches on SessionState.status: success saves
 * settings and preferences and opens HandoverMain, and every other status shows an error dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.LoginActivity;
import com.syralio.homeEasy.handover.HandoverMain;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask {
    /**
     * Used for dialogs, private files, preferences and navigation.
     */
    public final LoginActivity activity;
    /**
     * Attached as intent data when opening HandoverMain, if non-null.
     */
    public Uri uri;
    /**
     * Created in onPreExecute, then dismissed and nulled in onPostExecute so it is dismissed once.
     */
    public ProgressDialog progressDialog;
    /**
     * loginId is kept so onPostExecute can store it under "login_id" after a successful login.
     */
    public String loginId, deviceToken;

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        progressDialog = ProgressDialog.show(activity, activity.getText(R.string.msg_loading_title), activity.getText(R.string.msg_loading_login));
    }

    @Override
    public Object doInBackground(Object[] param) {
        // Callers must pass a String[] with the login id at index 0 and the password at index 1;
        // this cast sits outside the try, so a wrong type is not caught below.
        String[] arg = (String[]) param;
        String reqParams = null;

        try {
            loginId = arg[0];

            HashMap<String, String> request = new HashMap<String, String>();
            request.put("loginId", arg[0]);
            request.put("password", arg[1]);

            deviceToken = DeviceTokens.getToken(activity);
            // When the token is blank, the deviceToken key is left out of the request entirely.
            if(BitmapUtils.isBlank(deviceToken) == false) {
                request.put("deviceToken", DeviceTokens.getToken(activity));
            }

            request.put("lang", DefectReportUtil.getLangCode());
            request.put("osType", "2");
            request.put("deviceModel", DefectReportUtil.getDeviceInfo());

            Gson mapper = new Gson();
            reqParams = mapper.toJson(request);
            Log.i("LoginTask", "request json body prepared");
            // The shared client is built lazily on first login. If SslConfigurator's constructor
            // throws, client stays null, postJson below throws, and that path ends in a null
            // result.
            if (HttpClientHolder.client == null) {
                try {
                    HttpClientHolder.sslConfigurator = new SslConfigurator();
                    HttpClientHolder.sslConfigurator.initDefaultSsl();
                    Log.i("HttpClient", "------ init HttpClient ------");
                    HttpClientHolder.client = new HttpClient();
                } catch (KeyStoreException initException) {
                    Log.e("HttpClient", "KeyStoreException: ", initException);
                } catch (NoSuchAlgorithmException initException) {
                    Log.e("HttpClient", "NoSuchAlgorithmException: ", initException);
                } catch (CertificateException initException) {
                    Log.e("HttpClient", "CertificateException: ", initException);
                } catch (IOException initException) {
                    Log.e("HttpClient", "IOException: ", initException);
                }
            }

            StringBuilder urlSb = new StringBuilder();
            // The endpoint is the configured server URL with "/login" appended.
            String url = urlSb.append(AppConfig.getServerUrl()).append("/login").toString();
            String json;
            try {
                // Any failure while posting, including a null client, is turned into a null reply.
                json = HttpClientHolder.client.postJson(url, reqParams,AppConfig.apiKey);
            } catch (Exception exception) {
                Log.e("HttpClient", "Exception in postJsonHttps: ", exception);
                json = null;
            }
            Log.d("LoginTask", "json: " + json);
            // A blank reply is treated the same as a failed request.
            if (BitmapUtils.isBlank(json) == true) {
                Log.d("LoginTask", "json is missing");
                return null;
            }
            return json;
        } catch (Exception e) {
            Log.e("LoginTask", "doInBackground, Exception: ", e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Object obj) {
        String json = (String) obj;
        // UI work is skipped while the activity is finishing, so no dialog is shown on a closing
        // screen.
        if ((activity == null || !activity.isFinishing())) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            AlertDialog alert;
            // Null covers a network error, a blank reply and any exception in doInBackground, and
            // each of these gets the internet error dialog.
            if (json == null) {
                Log.e("LoginTask", "json is null");
                alert = DefectReportUtil.createErrorDialog(activity, R.string.error, R.string.msg_internet_error, R.string.ok);
                alert.show();
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // The branches below read SessionState.status after the parsed reply has been
                    // applied.
                    DefectReportUtil.applyLoginResponse(jsonObj);
                    Log.i("LoginTask", "loginSts: " + SessionState.status);
                    if (SessionState.status == DefectReportUtil.ResultStatus.SUCCESS) {
                        AppConfig.sessionExpired = false;
                        DefaultSettings settings = new DefaultSettings();
                        // MODE_PRIVATE replaces the file's contents with a fresh DefaultSettings.
                        // An IOException here jumps to the catch below and shows the login-failed
                        // dialog, even though the server accepted the login.
                        FileOutputStream fileOutputstream = activity.openFileOutput("login_save_info_take_easy",
                                Context.MODE_PRIVATE);
                        ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputstream);
                        objectOutputStream.writeObject(settings);
                        objectOutputStream.close();
                        fileOutputstream.close();
                        Log.i("LoginTask", "sessionId received");
                        Log.i("LoginTask", "Login success...");
                        // save login info
                        SharedPreferences.Editor editor = activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                        editor.putString("login_id", loginId);
                        // commit writes the preference synchronously before navigation starts.
                        editor.commit();
                        DefectReportUtil.updateTimestamp();

                        // The flag is only ever set to true here and never cleared.
                        if(activity.autoLoginCheck !=null) {
                            if (activity.autoLoginCheck.isSelected() ) {
                                // save auto_login flag
                                SharedPreferences.Editor autoLoginEditor = activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                                autoLoginEditor.putBoolean("auto_login", true);
                                autoLoginEditor.commit();
                            }
                        }
                        //when login success,clean current login textField infor
                        LoginActivity.usernameInput.setText("");
                        LoginActivity.passwordInput.setText("");

                        Intent it = new Intent(activity, HandoverMain.class);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing HandoverMain and clears the
                        // activities above it.
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        //When the application is opened up from a uri
                        if(uri!=null){
                            it.setData(uri);
                        }
                        activity.startActivity(it);
                        // Finishing removes the login screen from the back stack.
                        activity.finish();
                    } else if (SessionState.status == DefectReportUtil.ResultStatus.ERROR) {
                        Log.i("LoginTask", "Wrong PassWord...");
                        // A wrong password is reset to LOGOUT, so ERROR does not persist.
                        SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
                        alert = DefectReportUtil.createErrorDialog(activity, R.string.error, R.string.error_incorrect_password, R.string.ok);
                        alert.show();
                    } else if (SessionState.status == DefectReportUtil.ResultStatus.SUSPEND) {
                        Log.i("LoginTask", "Suspend...");
                        // A suspended account keeps its SUSPEND status.
                        SessionState.status = DefectReportUtil.ResultStatus.SUSPEND;
                        alert = DefectReportUtil.createErrorDialog(activity, R.string.error, R.string.login_not_allowed, R.string.ok);
                        alert.show();
                    } else {
                        Log.i("LoginTask", "Login Fail...");
                        SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
                        alert = DefectReportUtil.createErrorDialog(activity, R.string.error, R.string.error_login_failed, R.string.ok);
                        alert.show();
                    }
                } catch (JSONException | IOException e) {
                    Log.e("LoginTask", "Login(json), Exception: ", e);
                    alert = DefectReportUtil.createErrorDialog(activity, R.string.error, R.string.error_login_failed, R.string.ok);
                    alert.show();
                }
            }
        }
    }

    /**
     * uri may be null; it is only used when non-null.
     */
    public LoginTask(LoginActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }
}
