/*
 * Abstract base activity that builds a full-screen, title-less window entirely in code. The window
 * holds a background, a content area, and, unless disabled, an image title bar with back and
 * setting buttons, an optional property-name row with an icon, and a shadow. It also keeps login
 * state: static helpers clear the stored session, test for a 30-minute idle timeout and decide
 * whether a login is still valid, possibly starting an AutoLoginTask. Each onResume validates the
 * session, refreshes the activity timestamp and locale, then calls refreshContent. The back key
 * and the back button share one path through handleBackPress.
 */
package com.syralio.homeEasy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syralio.homeEasy.R;

import java.util.ArrayList;

import unnamed.PageHost;
import unnamed.SessionState;
import unnamed.SettingClickListener;
import unnamed.AppConfig;
import unnamed.DefectReportUtil;
import unnamed.AutoLoginTask;
import unnamed.LayoutUtils;
import unnamed.BitmapUtils;

public abstract class Base extends FragmentActivity implements PageHost {

    public int titleButtonSize;
    public Bitmap arrowBitmap;
    public RelativeLayout rootLayout;
    public ImageView backButton;
    public ImageView settingButton;
    public TextView titleTextView;
    public RelativeLayout contentLayout;
    public ImageView backgroundImage;
    /**
     * topOffset, margin and largeMargin are set in onCreate to 0, 5 dp and 10 dp. margin pads
     * contentLayout on both sides and the version label on the right.
     */
    public int topOffset;
    public int margin;
    public int largeMargin;
    public int titleBarWidth;
    public int titleBarHeight;
    public int shadowHeight;
    public Bitmap cachedBitmap;
    /**
     * titleBarHidden, siteUnitHidden and backHidden default to false and are read only in
     * onCreate, so a subclass must set them before calling super.onCreate for them to take effect.
     */
    public boolean titleBarHidden;
    public boolean siteUnitHidden;
    public boolean backHidden;
    /**
     * When true, onResume skips the login validity check and only refreshes the activity
     * timestamp.
     */
    public boolean loginCheckSkipped;
    /**
     * Refers to this activity; the dialogs and helpers below use it as their Context.
     */
    public Context context = this;

    /**
     * Logs the user out locally. auto_login is written false with commit, which writes
     * synchronously; the status becomes LOGOUT and the session and property fields are cleared.
     * Zeroing lastActivityTimestamp makes isSessionTimedOut report false until a new timestamp is
     * recorded.
     */
    public static void clearSession(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("auto_login", false);
        editor.commit();
        SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;

        DefectReportUtil.sessionId = null;
        DefectReportUtil.propertyNameZhs = null;
        DefectReportUtil.propertyNameZht = null;
        DefectReportUtil.propertyNameEn = null;
        DefectReportUtil.propertyId = null;

        DefectReportUtil.contactNum = null;
        DefectReportUtil.contactName = null;
        DefectReportUtil.memberId = null;
        DefectReportUtil.propertyAccessType = 0;
        AppConfig.lastActivityTimestamp = 0;
    }

    /**
     * Static variant of showLoginExpiredDialog. The dialog can only be closed by OK, which clears
     * the session, opens LoginActivity and finishes ctx, so ctx must be an Activity or the cast
     * throws.
     */
    public static synchronized void showSessionExpiredDialog(Context ctx) {

        Log.d("Base", "logout");

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(false);
        builder.setMessage(ctx.getText(R.string.login_expire));
        builder.setPositiveButton(ctx.getText(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Base.clearSession(ctx);
                        Intent intent = new Intent(ctx, LoginActivity.class);
                        // CLEAR_TOP removes the activities above an existing LoginActivity in the
                        // task instead of stacking a new one over them.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ctx.startActivity(intent);

                        ((Activity) ctx).finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static boolean isSessionTimedOut() {

        // A zero timestamp means no activity has been recorded, as after clearSession, so the
        // session is not treated as timed out.
        if (AppConfig.lastActivityTimestamp == 0) {
            Log.d("Base", "lastActivityTimestamp = 0");
            return false;
        } else {
            Log.d("Base", "lastActivityTimestamp != 0");
            Log.d("Base", "currentTimeMillis: " + System.currentTimeMillis() + "  lastActivityTimestamp: " + AppConfig.lastActivityTimestamp);
            // Example: with lastActivityTimestamp 1,000,000 and a current time of 2,900,000 ms,
            // diff is 1,900,000, which is above 1,800,000, so the method returns true.
            long diff = System.currentTimeMillis() - AppConfig.lastActivityTimestamp;
            Log.d("Base", "Diff: " + diff + "  ACCOUNT_TIMEOUT: 1800000");
            // session expires after 30 minutes, or when the clock went backwards
            if (diff > 1800000L || diff < 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Passes dp and the stored screen density to scaleForScreen. Adding 0.5 before the int cast
     * rounds a non-negative result to the nearest pixel: 12.4 gives 12 and 12.6 gives 13.
     */
    public int dpToPx(int dp) {
        float density = DefectReportUtil.screenDensity;
        return (int) (DefectReportUtil.scaleForScreen(this, density, dp) + 0.5);
    }

    /**
     * Same flow as showSessionExpiredDialog, but bound to this activity: OK clears the session,
     * starts LoginActivity and finishes this activity. onResume calls it when isAutoLoginValid
     * fails.
     */
    public synchronized void showLoginExpiredDialog() {

        Log.d("Base", "logout");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(getText(R.string.login_expire));
        builder.setPositiveButton(getText(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Base.clearSession(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the view tree without an XML layout. RelativeLayout ids tie the positions together:
     * 1003 is the title bar image, 1004 the property row, 1000 the shadow, and 1001 both title
     * buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Base", "Base...");
        // A zero width is taken as uninitialised device state. initDeviceState runs first because
        // dpToPx and the size helpers below read that state.
        if (DefectReportUtil.screenWidth == 0) {
            Log.d("Base", "Found screenWidth 0 , reInit class variable");
            DefectReportUtil.initDeviceState(this);
        }

        topOffset = 0;
        margin = dpToPx(5);
        largeMargin = dpToPx(10);

        arrowBitmap = BitmapUtils.loadRawBitmap(this, R.drawable.btn_arrow);
        titleButtonSize = dpToPx(40);

        // Window features must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DefectReportUtil.updateLocale(context);

        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(0xFFFFFFFF);
        backgroundImage = new ImageView(this);
        backgroundImage.setBackgroundColor(0xFFFCD0BE);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The background starts under the title bar image.
        params.addRule(RelativeLayout.BELOW, 1003);  //id for titleBarImage below
        rootLayout.addView(backgroundImage, params);
        contentLayout = new RelativeLayout(this);
        contentLayout.setBackgroundColor(0xFFFFFFFF);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Content starts under the property-name row, which is created only when both the title
        // bar and the site unit are shown.
        params.addRule(RelativeLayout.BELOW, 1004);  //id for titleTextView below
        params.leftMargin = params.rightMargin = margin;
        rootLayout.addView(contentLayout, params);
        // All title bar views, including backButton and settingButton, are created only in this
        // branch. With titleBarHidden they stay null, which handleBackPress and onKeyDown check
        // for.
        if (!titleBarHidden) {
            Bitmap btnSettingBmp = DefectReportUtil.getCachedBitmap(this, R.drawable.btn_main_setting);
            Bitmap btnBackBmp = DefectReportUtil.getCachedBitmap(this, R.drawable.btn_back);
            Bitmap shadowBmp = DefectReportUtil.getCachedBitmap(this, R.drawable.bkg_titlebar_shadow_android);
            Bitmap titleBarBmp = DefectReportUtil.getCachedBitmap(this, R.drawable.bkg_titlebar);

            // Title bar width comes from toPxWidth750 of the bitmap width, and its height from
            // getScaledHeight for that width. Both buttons are sized the same way from the setting
            // bitmap and share that size.
            titleBarWidth = DefectReportUtil.toPxWidth750(titleBarBmp.getWidth());
            titleBarHeight = DefectReportUtil.getScaledHeight(titleBarBmp, titleBarWidth);
            int buttonW = DefectReportUtil.toPxWidth750(btnSettingBmp.getWidth());
            int buttonH = DefectReportUtil.getScaledHeight(btnSettingBmp, buttonW);
            int offset = dpToPx(5);
            shadowHeight = DefectReportUtil.toPxHeight1136(shadowBmp.getHeight());

            // Only dev and UAT builds show this label. isUat is tested first, so when both flags
            // are set it reads "UAT ver:". If the package lookup fails, the label shows the prefix
            // alone.
            if (AppConfig.isDev || AppConfig.isUat) {
                // show the build version on the right of the title bar
                String versionStr = "";
                try {
                    versionStr = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String env = AppConfig.isUat ? "UAT ver:" : "DEV ver:";
                TextView versionTxtView = DefectReportUtil.createTextView(this, LayoutUtils.concat(new StringBuilder(), env, versionStr), AppConfig.textSize, Color.RED, Typeface.BOLD);
                versionTxtView.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, titleBarHeight);
                headerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                headerParams.rightMargin = margin;
                rootLayout.addView(versionTxtView, headerParams);
            }

            // title bar
            ImageView titleBarImage = new ImageView(this);
            titleBarImage.setImageBitmap(titleBarBmp);
            titleBarImage.setId(1003);
            titleBarImage.setScaleType(ImageView.ScaleType.FIT_XY);
            params = new RelativeLayout.LayoutParams(titleBarWidth, titleBarHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootLayout.addView(titleBarImage, params);

            // back button
            backButton = new ImageView(this);
            backButton.setImageBitmap(btnBackBmp);
            backButton.setId(1001);
            params = new RelativeLayout.LayoutParams(buttonW, buttonH);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rootLayout.addView(backButton, params);

            //setting button
            settingButton = new ImageView(this);
            settingButton.setImageBitmap(btnSettingBmp);
            settingButton.setId(1001);
            SettingClickListener settingClickListener = new SettingClickListener(this);
            settingButton.setOnClickListener(settingClickListener);
            RelativeLayout.LayoutParams settingParams = new RelativeLayout.LayoutParams(buttonW, buttonH);
            settingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Both buttons sit at the same top-left spot; setBackButtonState keeps only one of
            // them visible at a time.
            rootLayout.addView(settingButton, settingParams);

            // With backHidden the setting button is shown. Otherwise the back button is shown and
            // finishes the activity when tapped, because isBackKey is false here.
            setBackButtonState(backHidden, false);

            // site unit
            if (!siteUnitHidden) {
                Bitmap siteUnitIcon = DefectReportUtil.getCachedBitmap(context, R.drawable.ico_site_unit);
                // The icon width is taken at 80% of the bitmap width before conversion, and its
                // height follows through getScaledHeight. That height also sets the height of the
                // text row.
                int siteUnitIconW = DefectReportUtil.toPxWidth640(siteUnitIcon.getWidth() * 0.8f);
                int siteUnitIconH = DefectReportUtil.getScaledHeight(siteUnitIcon, siteUnitIconW);
                titleTextView = DefectReportUtil.createTextView(this, DefectReportUtil.getPropertyName(), AppConfig.smallTextSize, 0xFF646464, Typeface.NORMAL);
                titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                titleTextView.setBackgroundColor(Color.TRANSPARENT);
                // The text's left padding is the icon width plus two offsets, keeping it clear of
                // the icon, which sits 2 * offset from the left edge.
                titleTextView.setPadding(siteUnitIconW + 2 * offset, 0, 0, 0);
                titleTextView.setId(1004);
                params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth, siteUnitIconH);
                params.addRule(RelativeLayout.BELOW, 1003);  //id for titleBarImage below
                params.setMargins(offset, 0, offset, 0);
                rootLayout.addView(titleTextView, params);
                ImageView siteUnitIconV = new ImageView(this);
                siteUnitIconV.setImageBitmap(siteUnitIcon);

                params = new RelativeLayout.LayoutParams(siteUnitIconW, siteUnitIconH);
                params.addRule(RelativeLayout.BELOW, 1003);  //id for titleBarImage below
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(2 * offset, 0, 0, 0);
                rootLayout.addView(siteUnitIconV, params);
            }

            // shadow
            ImageView shadowImg = new ImageView(this);
            shadowImg.setImageBitmap(shadowBmp);
            shadowImg.setId(1000);
            shadowImg.setScaleType(ImageView.ScaleType.FIT_XY);
            // The shadow spans the full screen width, just below the title bar image.
            params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth, shadowHeight);
            params.addRule(RelativeLayout.BELOW, 1003);  //id for titleBarImage below
            rootLayout.addView(shadowImg, params);
        }
    }

    /**
     * Validates the session only when a session id exists and loginCheckSkipped is false. A failed
     * check shows the expiry dialog without refreshing the timestamp; every other path stamps the
     * current activity. The locale is reapplied and refreshContent runs on every resume.
     */
    @Override
    public void onResume() {
        Log.d("Base", "MResume");
        super.onResume();
        if (DefectReportUtil.screenWidth == 0) {
            DefectReportUtil.initDeviceState(this);
        }
        Log.d("Base", "check login...");
        if (!BitmapUtils.isBlank(DefectReportUtil.sessionId) && !loginCheckSkipped) {
            if (!isAutoLoginValid(context)) {
                Log.d("Base", "Invalid login...");
                showLoginExpiredDialog();
            } else {
                Log.d("Base", "valid login...");
                DefectReportUtil.updateTimestamp();
            }
        } else {
            Log.d("Base", "valid login...");
            DefectReportUtil.updateTimestamp();
        }
        DefectReportUtil.updateLocale(this);
        refreshContent();
    }

    /**
     * With auto_login on and the session timed out, an AutoLoginTask is started in the background,
     * and the method still returns true because auto_login alone makes the result true. Without
     * auto_login the result is true only if the last status is SUCCESS, a session id is set and 30
     * minutes have not passed. For example, status SUCCESS after 31 idle minutes returns false.
     */
    public static boolean isAutoLoginValid(Context context) {
        boolean valid = false;
        SharedPreferences sharedPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        boolean autoLogin = sharedPref.getBoolean("auto_login", false);
        if (autoLogin && isSessionTimedOut()) {
            new AutoLoginTask(context, true, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if ((SessionState.status == DefectReportUtil.ResultStatus.SUCCESS && !BitmapUtils.isBlank(DefectReportUtil.sessionId) && !isSessionTimedOut()) || autoLogin) {
            return true;
        }
        return valid;
    }

    /**
     * popPage true shows the setting button in place of the back button. Otherwise the back button
     * is shown, with a listener that either pops the fragment back stack (isBackKey true) or
     * finishes the activity.
     */
    public void setBackButtonState(boolean popPage, final boolean isBackKey) {

        if (popPage) {
            backButton.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBackKey) {
                        // pop the top entry of the fragment back stack
                        getSupportFragmentManager().popBackStack();
                        // popBackStack only queues the pop, so this count is read before the pop
                        // happens. A count of 1 means the last entry is being popped, and the
                        // setting button takes the back button's place.
                        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                            backButton.setVisibility(View.GONE);
                            settingButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        finish();
                    }
                }
            });

            settingButton.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a non-cancelable dialog with the given text; OK only closes it.
     */
    public void showMessage(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getText(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                });
        builder.show();
    }

    /**
     * Goes through the back button's own listener when that button is not GONE, so popping or
     * finishing follows the same rules as a tap. With no title bar, the activity finishes
     * directly.
     */
    public void handleBackPress() {
        if (backButton != null && backButton.getVisibility() != View.GONE) {
            backButton.performClick();
        } else {
            finish();
        }
    }

    /**
     * Volume keys get default handling. Back is always consumed, and AppConfig.backPressed is
     * reset to false on each press. Any other key goes to the default handler but is reported as
     * consumed, whatever that handler returns.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("Base", "back button pressed");
            AppConfig.backPressed = false;
            // On a page whose back button is hidden, the back key does nothing rather than close
            // the activity; a page without a title bar has no back button and closes.
            if (backButton == null || backButton.getVisibility() == View.VISIBLE) {
                handleBackPress();
            }
            return true;
        }
        super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * These lifecycle overrides only log before deferring to the framework.
     */
    @Override
    public void onPause() {
        Log.d("Base", "MPause");
        super.onPause();
    }

    @Override
    public void onStart() {
        Log.d("Base", "MStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("Base", "MStop");
        super.onStop();
    }
}
