/*
 * Builds the login page in code on Base's contentLayout, as one centred column: the app name, the
 * login id and password fields, the auto login box with its label, and the login button. Each view
 * gets one of the id constants through LayoutUtils.createLayoutParams, and later views use
 * RelativeLayout rules that name those ids to place themselves below or beside earlier ones. Every
 * text and hint is created empty and filled in by updateTexts. The auto login box shows one of two
 * bitmaps, chosen by its selected state.
 */
package com.syralio.homeEasy.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralio.homeEasy.R;

import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.DefectReportUtil;
import unnamed.LayoutUtils;
import unnamed.LoginTask;

/**
 * The login page: login id, password, the auto login box and the login button, which runs
 * LoginTask with the id and password. LoginTask reads the inputs and the box from here.
 */
public class LoginActivity extends Base {

    /**
     * The ids that the RelativeLayout rules below point to, so they must stay distinct among
     * contentLayout's children.
     */
    private static final int APP_NAME_ID = 6000;
    private static final int USERNAME_ID = 6001;
    private static final int PASSWORD_ID = 6002;
    private static final int AUTO_LOGIN_CHECK_ID = 6003;
    private static final int AUTO_LOGIN_LABEL_ID = 6004;
    private static final int LOGIN_BUTTON_ID = 6005;

    /** Static because LoginTask clears them after a successful login. */
    public static EditText usernameInput;
    public static EditText passwordInput;
    /** Selected means auto login; LoginTask saves it after a successful login. */
    public ImageView autoLoginCheck;

    public TextView appNameLabel;
    public TextView autoLoginLabel;
    public TextView loginButton;
    public Bitmap checkboxOffBitmap;
    public Bitmap checkboxOnBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No property before login; the setting button stays for the language.
        siteUnitHidden = true;
        backHidden = true;
        // There is no session to check here.
        loginCheckSkipped = true;

        // The Base flags are set above this call and come before it; contentLayout, titleBarHeight
        // and the margins used below are read only after it.
        super.onCreate(savedInstanceState);

        int inputHeight = dpToPx(35);
        // Three large margins are left on each side; for example, a 720 px screen with a 20 px
        // largeMargin gives 600 px, the width shared by both fields and the button.
        int inputWidth = DefectReportUtil.screenWidth - largeMargin * 6;

        appNameLabel = DefectReportUtil.createTextView(this, "", AppConfig.titleTextSize, 0xFFA43501, Typeface.BOLD);
        appNameLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams params = LayoutUtils.createLayoutParams(appNameLabel, APP_NAME_ID, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label has no rule placing it, so it sits at the top of contentLayout; this margin
        // moves it below the title bar.
        params.topMargin = titleBarHeight + largeMargin * 3;
        contentLayout.addView(appNameLabel, params);

        usernameInput = DefectReportUtil.createEditText(this, "", AppConfig.inputTextSize, Color.BLACK, 0);
        usernameInput.setSingleLine(true);
        usernameInput.setBackgroundResource(R.drawable.edit_border);
        usernameInput.setPadding(margin, 0, margin, 0);
        // The last login id is filled in again.
        usernameInput.setText(getSharedPreferences("pref", MODE_PRIVATE).getString("login_id", ""));
        params = LayoutUtils.createLayoutParams(usernameInput, USERNAME_ID, inputWidth, inputHeight);
        params.addRule(RelativeLayout.BELOW, APP_NAME_ID);
        // Only this field is centred. The password field, box and button align left to it or to
        // the password field, so the whole column follows it.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = largeMargin * 3;
        contentLayout.addView(usernameInput, params);

        passwordInput = DefectReportUtil.createEditText(this, "", AppConfig.inputTextSize, Color.BLACK, 0);
        passwordInput.setSingleLine(true);
        // The password variation only takes effect together with the text class, and it masks the
        // typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setBackgroundResource(R.drawable.edit_border);
        passwordInput.setPadding(margin, 0, margin, 0);
        params = LayoutUtils.createLayoutParams(passwordInput, PASSWORD_ID, inputWidth, inputHeight);
        params.addRule(RelativeLayout.BELOW, USERNAME_ID);
        params.addRule(RelativeLayout.ALIGN_LEFT, USERNAME_ID);
        params.topMargin = largeMargin;
        contentLayout.addView(passwordInput, params);

        checkboxOffBitmap = BitmapUtils.loadRawBitmap(this, R.drawable.btn_clickbox_off);
        checkboxOnBitmap = BitmapUtils.loadRawBitmap(this, R.drawable.btn_clickbox);
        // The box's size is worked out from the off bitmap alone, so the on bitmap is drawn in the
        // same bounds.
        int checkboxWidth = DefectReportUtil.toPxWidth640(checkboxOffBitmap.getWidth());
        int checkboxHeight = DefectReportUtil.getScaledHeight(checkboxOffBitmap, checkboxWidth);
        // The box and its label share this listener, so a tap on either one toggles auto login.
        View.OnClickListener autoLoginToggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is what LoginTask reads; the bitmap follows it.
                autoLoginCheck.setSelected(!autoLoginCheck.isSelected());
                // This reads the state just flipped above, so the picture always matches what
                // LoginTask will read.
                autoLoginCheck.setImageBitmap(autoLoginCheck.isSelected() ? checkboxOnBitmap : checkboxOffBitmap);
            }
        };
        autoLoginCheck = new ImageView(this);
        // The box starts unselected with the off picture; the saved auto_login setting is not read
        // here.
        autoLoginCheck.setImageBitmap(checkboxOffBitmap);
        autoLoginCheck.setBackgroundColor(Color.TRANSPARENT);
        autoLoginCheck.setOnClickListener(autoLoginToggle);
        params = LayoutUtils.createLayoutParams(autoLoginCheck, AUTO_LOGIN_CHECK_ID, checkboxWidth, checkboxHeight);
        params.addRule(RelativeLayout.BELOW, PASSWORD_ID);
        params.addRule(RelativeLayout.ALIGN_LEFT, PASSWORD_ID);
        params.topMargin = largeMargin;
        contentLayout.addView(autoLoginCheck, params);

        autoLoginLabel = DefectReportUtil.createTextView(this, "", AppConfig.labelTextSize, Color.BLACK, 0);
        autoLoginLabel.setGravity(Gravity.CENTER_VERTICAL);
        autoLoginLabel.setOnClickListener(autoLoginToggle);
        // The label has the box's height and is aligned to its top, and with vertical centring its
        // text lines up with the box.
        params = LayoutUtils.createLayoutParams(autoLoginLabel, AUTO_LOGIN_LABEL_ID, ViewGroup.LayoutParams.WRAP_CONTENT, checkboxHeight);
        params.addRule(RelativeLayout.ALIGN_TOP, AUTO_LOGIN_CHECK_ID);
        params.addRule(RelativeLayout.RIGHT_OF, AUTO_LOGIN_CHECK_ID);
        params.leftMargin = margin * 2;
        contentLayout.addView(autoLoginLabel, params);

        loginButton = DefectReportUtil.createTextView(this, "", AppConfig.buttonTextSize, 0xFFFFFFFF, Typeface.BOLD);
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setBackgroundResource(R.drawable.round_border_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LoginActivity", "login pressed");
                // Only the id is trimmed. Spaces in the password are sent as typed.
                String loginId = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                // The intent's data uri, which StartActivity passes on, goes with the login, and
                // every tap starts a new LoginTask.
                new LoginTask(LoginActivity.this, getIntent().getData()).execute(new String[] { loginId, password });
            }
        });
        // The button is as wide as the fields and as tall as the title bar buttons.
        params = LayoutUtils.createLayoutParams(loginButton, LOGIN_BUTTON_ID, inputWidth, titleButtonSize);
        params.addRule(RelativeLayout.BELOW, AUTO_LOGIN_CHECK_ID);
        params.addRule(RelativeLayout.ALIGN_LEFT, PASSWORD_ID);
        params.topMargin = largeMargin * 2;
        contentLayout.addView(loginButton, params);
    }

    /**
     * Sets every text of the page in the current language; Base calls it on each resume and the
     * setting button after a language choice.
     */
    @Override
    public void updateTexts() {
        // This uses views made in onCreate, so it must not run before onCreate has finished.
        appNameLabel.setText(getString(R.string.app_name));
        usernameInput.setHint(getString(R.string.login_id));
        passwordInput.setHint(getString(R.string.password));
        autoLoginLabel.setText(getString(R.string.auto_login));
        loginButton.setText(getString(R.string.login));
    }
}
