package com.syralio.homeEasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import unnamed.AppConfig;
import unnamed.AutoLoginTask;
import unnamed.DefectReportUtil;

/**
 * The launcher. With auto login saved it logs in again from the saved settings (AutoLoginTask,
 * which opens HandoverMain or ends in the session-expired dialog); otherwise it opens the login
 * page. The needAppRating extra and any uri are passed on.
 */
public class StartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("StartActivity", "StartActivity...");
        // Screen sizes and the saved language are read before any page or task needs them.
        DefectReportUtil.initDeviceState(this);

        SharedPreferences sharedPref = getSharedPreferences("pref", MODE_PRIVATE);
        if (sharedPref.getBoolean("auto_login", false)) {
            AppConfig.loginInProgress = true;
            new AutoLoginTask(this, true, getIntent().getData()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (getIntent().hasExtra("needAppRating")) {
                intent.putExtra("needAppRating", getIntent().getBooleanExtra("needAppRating", false));
            }
            if (getIntent().getData() != null) {
                intent.setData(getIntent().getData());
            }
            startActivity(intent);
            finish();
        }
    }
}
