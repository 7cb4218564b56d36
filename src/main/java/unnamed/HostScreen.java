/*
 * Builds the contact page in code: a white RelativeLayout whose six views are stacked top to
 * bottom by id, each BELOW the one before. The views are created empty in onCreateView, and
 * onLoggedIn fills their texts. onLoggedIn runs once when the view is built and again on every
 * resume, reading the contact name and number from DefectReportUtil's static fields. The hotline
 * button's listener gets this fragment so that it can open its dialog from it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;

/**
 * Info and contact page: the estate's contact person and number, a call button that dials the
 * number and a hotline button that offers the hotline numbers. The layout is built in code.
 */
public class HostScreen extends BaseFragment {
    public RelativeLayout rootLayout;
    public TextView titleText;
    public TextView nameLabel;
    public TextView nameText;
    public TextView numberLabel;
    public TextView callButton;
    public TextView hotlineButton;

    public HostScreen(TabBarHandler.TabId tabId) {
        super(tabId, R.id.myTabInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no view, so rootLayout stays null and onLoggedIn
        // returns early.
        if (container == null) return null;

        Base base = (Base) requireContext();
        rootLayout = new RelativeLayout(base);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setPadding(base.largeMargin, base.largeMargin, base.largeMargin, base.largeMargin);

        titleText = DefectReportUtil.createTextView(base, "", AppConfig.textSizeLarge, 0xff686868, Typeface.BOLD);
        // The ids 4001 to 4006 are what the BELOW rules point at, so changing one id means
        // changing the rule of the view under it.
        RelativeLayout.LayoutParams params = LayoutUtils.createLayoutParams(titleText, 4001,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = base.margin;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(titleText, params);

        nameLabel = DefectReportUtil.createTextView(base, "", AppConfig.labelTextSize, 0xffacacac, 0);
        params = LayoutUtils.createLayoutParams(nameLabel, 4002,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The name block starts twice largeMargin below the title, which sets it apart from the
        // heading.
        params.topMargin = base.largeMargin * 2;
        params.addRule(RelativeLayout.BELOW, 4001);
        rootLayout.addView(nameLabel, params);

        nameText = DefectReportUtil.createTextView(base, "", AppConfig.valueTextSize, 0xff686868, 0);
        params = LayoutUtils.createLayoutParams(nameText, 4003,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = base.margin;
        params.addRule(RelativeLayout.BELOW, 4002);
        rootLayout.addView(nameText, params);

        numberLabel = DefectReportUtil.createTextView(base, "", AppConfig.labelTextSize, 0xffacacac, 0);
        params = LayoutUtils.createLayoutParams(numberLabel, 4004,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = base.largeMargin;
        params.addRule(RelativeLayout.BELOW, 4003);
        rootLayout.addView(numberLabel, params);

        // The call button shows the contact number and dials it.
        Bitmap phoneBitmap = BitmapUtils.loadRawBitmap(base, R.drawable.btn_contact_phone);
        // The width leaves four large margins: two for the root padding and two more around the
        // button. For example, a 1080 px screen with a largeMargin of 30 gives a width of 960.
        // getScaledHeight then gives the height for that width from the button's bitmap.
        int callWidth = DefectReportUtil.screenWidth - base.largeMargin * 4;
        int callHeight = DefectReportUtil.getScaledHeight(phoneBitmap, callWidth);
        callButton = DefectReportUtil.createTextView(base, "", AppConfig.buttonTextSize, Color.WHITE, 0);
        callButton.setBackground(new BitmapDrawable(getResources(), phoneBitmap));
        callButton.setGravity(Gravity.CENTER);
        callButton.setOnClickListener(new ButtonClickListener(this));
        params = LayoutUtils.createLayoutParams(callButton, 4005, callWidth, callHeight);
        params.topMargin = base.margin;
        params.addRule(RelativeLayout.BELOW, 4004);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(callButton, params);

        hotlineButton = DefectReportUtil.createTextView(base, "", AppConfig.buttonTextSize, Color.WHITE, 0);
        hotlineButton.setBackgroundResource(R.drawable.round_border_btn);
        hotlineButton.setGravity(Gravity.CENTER);
        hotlineButton.setOnClickListener(new HotlineClickListener(this));
        // The hotline button has the same width as the call button, and its height is the fixed
        // titleButtonSize.
        params = LayoutUtils.createLayoutParams(hotlineButton, 4006,
                DefectReportUtil.screenWidth - base.largeMargin * 4, base.titleButtonSize);
        params.topMargin = base.largeMargin * 2;
        params.addRule(RelativeLayout.BELOW, 4005);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(hotlineButton, params);

        // This fills the texts as soon as the views exist. onResume repeats it, so a changed
        // language or login shows on return.
        onLoggedIn();
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoggedIn();
    }

    /**
     * Shows the contact person and number of the current login in the page's language.
     */
    public void onLoggedIn() {
        // Before the view is built, or while the fragment is detached, the views are missing and
        // getString would throw, so nothing is set.
        if (rootLayout == null || !isAdded()) return;

        titleText.setText(getString(R.string.info_contact));
        nameLabel.setText(getString(R.string.handover_contact_person_info));
        // A null contact name or number is shown as empty text, not as the word "null".
        nameText.setText(DefectReportUtil.contactName == null ? "" : DefectReportUtil.contactName);
        numberLabel.setText(getString(R.string.contact_no));
        callButton.setText(DefectReportUtil.contactNum == null ? "" : DefectReportUtil.contactNum);
        hotlineButton.setText(getString(R.string.hotline));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
