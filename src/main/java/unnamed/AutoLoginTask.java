/*
 * Restores a saved login in the background and decides where the user goes next. doInBackground
 * deserializes a DefaultSettings object from the private file "login_save_info_take_easy", posts
 * its sessionId as JSON to the server's /getOwnerInfo endpoint, and returns the response body or
 * null. onPostExecute runs on the UI thread, dismisses the optional progress dialog and then does
 * one of three things: opens HandoverMain, notifies hostScreen, or sets SessionState.status to
 * LOGOUT and shows the session-expired dialog. loginSaveInfo is written in the background step and
 * read again afterwards. The context must be an Activity, because onPostExecute and openHandover
 * cast it.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.HandoverMain;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginTask extends AsyncTask {
    
    public final Context context;

    public ProgressDialog progressDialog;

    /**
     * Null when the save file is missing, unreadable or empty. When the server gives no answer,
     * this value is applied locally as a fallback login.
     */
    public DefaultSettings loginSaveInfo;
    
    /**
     * Also decides the success path: true replaces the activity with HandoverMain, false only
     * calls hostScreen.
     */
    public final boolean showProgress;
    
    /**
     * Passed on to HandoverMain as the intent's data when non-null.
     */
    public Uri uri;
    
    /**
     * Set only by the second constructor. With the first one, a successful login where
     * showProgress is false takes no further step.
     */
    public HostScreen hostScreen;
    
    public AutoLoginTask(Context context, boolean showProgress, Uri uri){
        this.context = context;
        this.showProgress = showProgress;
        this.uri = uri;
    }
    
    public AutoLoginTask(HostScreen hostScreen, Context context, boolean showProgress, Uri uri){
        this.hostScreen = hostScreen;
        this.context = context;
        this.showProgress = showProgress;
        this.uri = uri;
    }
    
    @Override
    public String doInBackground(Object... objects) {
        String json = null;

            try {
                 
                Log.d("AutoLoginTask", "loginSaveInfo");
                // Any failure to open or deserialize the file, including a missing file, gives
                // null here. An object of another type makes the cast below throw, and the outer
                // catch turns that into a null result.
                Object savedObject;
                try (FileInputStream stream = context.openFileInput("login_save_info_take_easy");
                     ObjectInputStream in = new ObjectInputStream(stream)) {
                    savedObject = in.readObject();
                } catch (Exception e) {
                    Log.e("InternalStorage", "Exception" + e.toString());
                    savedObject = null;
                }
                loginSaveInfo = (DefaultSettings) savedObject;

                // With no saved login there is nothing to send. The null result makes
                // onPostExecute go straight to logout.
                if(loginSaveInfo == null){
                    return json;
                }

                Log.i("AutoLoginTask", "loginSaveInfo.getSessionId(): " + loginSaveInfo.sessionId);
                
                Map<String, String> requestBody = new HashMap<String, String>();
                requestBody.put("sessionId", loginSaveInfo.sessionId);
                
                String JsonRequestBody = new Gson().toJson(requestBody);
                Log.i("AutoLoginTask", "request json body: " + JsonRequestBody);
                
                // The client is created once and shared through the static holder. If creation
                // throws one of these exceptions, client stays null, postJson below throws, the
                // catch at the call logs it, and json stays null.
                if (HttpClientHolder.client == null) {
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
                
                StringBuilder urlBuilder = new StringBuilder();
                // For a server URL of base, the endpoint becomes base/getOwnerInfo.
                String commandUrl = urlBuilder.append(AppConfig.getServerUrl()).append("/getOwnerInfo").toString();
                try {
                    json = HttpClientHolder.client.postJson(commandUrl, JsonRequestBody, AppConfig.apiKey);
                } catch (Exception e) {
                    Log.e("HttpClient", "Exception in postJsonHttps: ", e);
                }
                
                // A blank body is turned into null, so onPostExecute has a single "no response"
                // case.
                if(BitmapUtils.isBlank(json)){
                    Log.d("AutoLoginTask", "json is missing");
                    return null;
                }
                Log.d("AutoLoginTask", "json returned:" + json);
            }catch(Exception e){
                Log.e("AutoLoginTask", "doInBackground, Exception: ", e);
                json = null;            
            }
        return json;
    }

    @Override
    public void onPreExecute() {

        if(showProgress)
            progressDialog = ProgressDialog.show(context, context.getText(R.string.msg_loading_title), context.getText(R.string.msg_loading_login));

    }

    @Override
    public void onPostExecute(Object o) {
        String json =(String) o;
        
        // Returns before any UI work, including dismissing the dialog, when the activity is
        // already finishing.
        if(context != null && ((Activity)context).isFinishing()){
            return ;
        }
        
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        
        // Null means no usable response or no saved file. If a saved login exists, it is applied
        // offline and HandoverMain opens whatever showProgress is. If applying it throws
        // JSONException, control falls through to logout.
        if (json == null) {
            Log.e("AutoLoginTask", "json is null");
            

            if (loginSaveInfo != null) {
                try {
                    
                    AppConfig.loginInProgress = false;
                    DefectReportUtil.updateTimestamp();
                    DefectReportUtil.applySavedLogin(loginSaveInfo);
                    openHandover();
                    return;
                    
                    
                } catch (JSONException e) {
                    Log.e("AutoLoginTask", "Login(json), Exception: ", e);
                }
            
            }

            SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
            Base.showSessionExpiredDialog(context);
        }
        else {
            try {
                JSONObject jsonObject = new JSONObject(json);

                DefectReportUtil.applyResponse(jsonObject, loginSaveInfo);

                // applyResponse is called first, then the result is checked. It is a success only
                // when status is SUCCESS and the session id and all three property names are
                // non-blank. One blank name counts as a failed login.
                if(SessionState.status == DefectReportUtil.ResultStatus.SUCCESS 
                    && !BitmapUtils.isBlank(DefectReportUtil.sessionId) 
                    && !BitmapUtils.isBlank(DefectReportUtil.propertyNameEn) 
                    && !BitmapUtils.isBlank(DefectReportUtil.propertyNameZht) 
                    && !BitmapUtils.isBlank(DefectReportUtil.propertyNameZhs)){
                    
                  
                    AppConfig.loginInProgress = false;
                    DefectReportUtil.updateTimestamp();
                
                    if(showProgress){
                        openHandover();
                    }else{
                        if(hostScreen != null){
                            hostScreen.onLoggedIn();
                        }
                    }
                }else{
                    Log.i("AutoLoginTask", "Login Fail...");
                    SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
                    Base.showSessionExpiredDialog( context);
                }

            } catch (JSONException e) {
                Log.e("AutoLoginTask", "Login(json), Exception: ", e);
                SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
                Base.showSessionExpiredDialog(context);
            } 
        }
    }
    
    
    /**
     * Replaces the current activity with HandoverMain and clears the activities above an existing
     * instance. needAppRating is copied only when the launching intent has it, so a missing extra
     * is not turned into false.
     */
    public final void openHandover(){
        Intent intent = new Intent(context, HandoverMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        if(((Activity)context).getIntent().hasExtra("needAppRating")){
            intent.putExtra("needAppRating", ((Activity)context).getIntent().getBooleanExtra("needAppRating", false));
        }
        if(uri!=null){
            intent.setData(uri);
        }
        context.startActivity(intent);
        ((Activity)context).finish();
    }
}
