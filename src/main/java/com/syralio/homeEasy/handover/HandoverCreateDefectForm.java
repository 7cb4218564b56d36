/*
 * Builds, in code, a scrolling form for a title, surname and phone, an optional inspector company
 * and email, and a unit access choice, prefilled from the HoOwnerInfo row for the current member
 * and property. Each radio group keeps its choice in the views' selected state. The submit checks
 * read that state, and submitDefectForm and onSaveOwnerAndFinish turn it into codes 1 to 3. The
 * submit button checks fields in a fixed order, then starts a DefectSubmitTask, while
 * submitDefectForm starts a SubmitDefectFormTask. createTask and submitTask are cleared by their
 * failure callbacks, and all three task fields are cancelled in onDestroy.
 */
package com.syralio.homeEasy.handover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.object.HandoverDefectFormJson;
import com.syralio.homeEasy.widget.PopupWebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import unnamed.AppointmentOptionListener;
import unnamed.AppConfig;
import unnamed.DefectReportUtil;
import unnamed.BitmapUtils;
import unnamed.CreateDefectCallback;
import unnamed.CreateDefectFormTask;
import unnamed.DefectFormActionListener;
import unnamed.DefectFormData;
import unnamed.DefectSubmitTask;
import unnamed.DoorPasscodeOptionListener;
import unnamed.HandoverOwnerInfo;
import unnamed.KeyCardOptionListener;
import unnamed.NewDefectFormResponse;
import unnamed.OwnerInfoDao;
import unnamed.SubmitCallback;
import unnamed.SubmitDefectFormTask;
import unnamed.LayoutUtils;

/**
 * An activity on top of Base that also implements CreateDefectCallback, SubmitCallback and
 * DefectFormActionListener, and it passes itself to each task it starts. Its fields are public,
 * and the static selectAccessOption reaches the access radios, the passcode input and the radio
 * bitmaps through a form reference. margin, largeMargin, context, rootLayout, titleButtonSize,
 * dpToPx and handleBackPress are used without being declared here, so they are inherited.
 */
public class HandoverCreateDefectForm extends Base implements CreateDefectCallback, SubmitCallback, DefectFormActionListener {

    /**
     * The chosen option in each group is the view's selected flag, set with setSelected, and the
     * bitmap only mirrors it. Any code that changes one must change the other, as selectTitle,
     * selectAccessOption and the terms checkbox listener do.
     */
    public ImageView titleMrOption, titleMrsOption, titleMsOption, doorPasscodeOption, keyCardOption, appointmentOption, tncCheckbox;
    /**
     * Loaded once in onCreate and shared by every radio and by the terms checkbox. Showing a state
     * means swapping in one of these bitmaps.
     */
    public Bitmap radioOnBitmap, radioOffBitmap, checkboxOffBitmap, checkboxOnBitmap, noticeBitmap;
    /**
     * iconWidth and iconHeight size every radio and also set the height of the label beside it, so
     * the text lines up with its radio. inputHeight is the 35 dp height shared by all text inputs.
     */
    public int iconWidth, iconHeight, inputHeight;

    /**
     * surnameLabel and contactNoLabel are kept as fields because a failed check scrolls to their
     * top. tncText carries the terms text with its clickable parts.
     */
    public TextView titleLabel, dateLabel, surnameLabel, contactNoLabel, tncText, companyNameLabel, emailLabel, emailHintLabel;
    /**
     * Each input is prefilled from ownerInfo in onCreate. The button checks, submitDefectForm and
     * onSaveOwnerAndFinish read them again.
     */
    public EditText surnameInput, contactNoInput, doorPasscodeInput, companyNameInput, emailInput;

    public HandoverDefectFormJson defectForm;
    /**
     * createFormTask is started in onCreate, createTask by the submit button and submitTask by
     * submitDefectForm. A null field means no task of that kind is held, and each start site
     * checks for null, so a task that is never cleared blocks new starts of its kind.
     */
    public AsyncTask createFormTask, submitTask, createTask;

    /**
     * contentLayout3 is the single child of scrollView. The getTop of its direct children is
     * therefore a usable scroll offset, which the failed checks pass to scrollTo.
     */
    public RelativeLayout contentLayout3;
    public ScrollView scrollView;

    /**
     * The saved details for this member and property, or an empty object when none were read.
     * onSaveOwnerAndFinish compares its memberId to choose between update and insert.
     */
    public HandoverOwnerInfo ownerInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The form task is started once per activity instance. It is cancelled in onDestroy.
        if (createFormTask == null) {
            // The session id from DefectReportUtil is the only execute parameter here. The other
            // two tasks read the same static.
            String token = DefectReportUtil.sessionId;
            createFormTask = new CreateDefectFormTask(this, this, true).execute(token);
        }

        // The rest of the screen relies on this extra: the submit button reads its formId, and
        // onCreateDefectResult writes it.
        defectForm = getIntent().getParcelableExtra("defectForm");

        radioOffBitmap = BitmapUtils.loadRawBitmap(this, R.drawable.radio_btn_1);
        radioOnBitmap = BitmapUtils.loadRawBitmap(this, R.drawable.radio_btn_2);
        // The radio width is the off bitmap's pixel width times 1.5, passed through toPxWidth750.
        // For example, a 40 px wide bitmap is passed as 60.0. The height comes from
        // getScaledHeight for that width.
        iconWidth = DefectReportUtil.toPxWidth750(radioOffBitmap.getWidth()*1.5f);
        iconHeight = DefectReportUtil.getScaledHeight(radioOffBitmap, iconWidth);

        checkboxOffBitmap = BitmapUtils.loadRawBitmap(this, R.drawable.btn_clickbox_off);
        checkboxOnBitmap = BitmapUtils.loadRawBitmap(this, R.drawable.btn_clickbox);
        // The checkbox uses its raw bitmap width without the 1.5 factor, so its size is
        // independent of the radios.
        int tncCheckboxWidth = DefectReportUtil.toPxWidth750(checkboxOffBitmap.getWidth());
        int tncCheckboxHeight = DefectReportUtil.getScaledHeight(checkboxOffBitmap, tncCheckboxWidth);

        // Converted once, so a change here resizes every input row together.
        inputHeight = ((Base) context).dpToPx(35);

        OwnerInfoDao dao = new OwnerInfoDao(context, 2);
        // Starts as an empty HandoverOwnerInfo, so the prefill below has an object even when no
        // row matches. The loop replaces it with each row read, so with several matching rows the
        // last one wins.
        HandoverOwnerInfo ownerInfo = new HandoverOwnerInfo();
        // Filters on member and property with ? placeholders and both ids passed as strings.
        // onSaveOwnerAndFinish uses the same filter for its update.
        final String select = "member_id" + " = ? and " + "property_id" + " = ?";
        final String[] selectArgs = {String.valueOf(DefectReportUtil.memberId), String.valueOf(DefectReportUtil.propertyId)};
        final Cursor c = dao.db.query("HoOwnerInfo", null, select, selectArgs, null, null, null, null);
        try {
            while (c.moveToNext()) {
                ownerInfo = dao.fromCursor(c);
            }
        } catch (Exception e) {
            // A failure while reading rows is logged, and whatever ownerInfo held at that point is
            // kept for the prefill.
            Log.e("HandoverOwnerInfoDao", e.toString());
        }
        c.close();
        // The field is assigned only here. Until this line the local variable of the same name
        // shadows it.
        this.ownerInfo = ownerInfo;
        Log.d("CreateDefectForm", "hoOwnerInfo.getTitle(): " + ownerInfo.title);
        // This DAO is used only for the read. onSaveOwnerAndFinish opens its own.
        dao.close();

        contentLayout3 = new RelativeLayout(this);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView = new ScrollView(this);
        scrollView.addView(contentLayout3, scrollViewParams);
        // A fresh params object is needed because the first one now belongs to contentLayout3.
        // Adding the BELOW rule to it would also change contentLayout3's layout.
        scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollViewParams.addRule(RelativeLayout.BELOW, 1004);
        // The scroll view sits below the property line (id 1004), and all form content goes in
        // contentLayout3 inside it.
        rootLayout.addView(scrollView, scrollViewParams);

        // Empty and INVISIBLE, but still laid out, because INVISIBLE keeps its space, unlike GONE.
        // The contact person header is placed BELOW its id, so removing this view or making it
        // GONE moves that header.
        titleLabel = DefectReportUtil.createTextView(context, "", AppConfig.inputTextSize, Color.rgb(104, 104, 104), Typeface.BOLD);
        titleLabel.setId(R.id.idtitleLabel);
        titleLabel.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams titleLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLabelParams.addRule(RelativeLayout.BELOW, R.id.subtitle_layout);
        titleLabelParams.leftMargin = largeMargin * 2;
        titleLabelParams.topMargin = largeMargin;
        contentLayout3.addView(titleLabel, titleLabelParams);

        // The time is captured once when the screen is built and is not refreshed while the form
        // stays open.
        Date nowtime = Calendar.getInstance().getTime();
        SimpleDateFormat nowFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", DefectReportUtil.getLocale());
        String nowDateString = nowFormat.format(nowtime);
        dateLabel = DefectReportUtil.createTextView(context, nowDateString, AppConfig.labelTextSize, Color.rgb(104, 104, 104), 0);
        titleLabelParams = LayoutUtils.createLayoutParams(dateLabel, 9501, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLabelParams.addRule(RelativeLayout.BELOW, R.id.subtitle_layout);
        titleLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLabelParams.rightMargin = largeMargin * 2;
        titleLabelParams.topMargin = largeMargin;
        contentLayout3.addView(dateLabel, titleLabelParams);

        TextView label = DefectReportUtil.createTextView(context, getString(R.string.handover_contact_person_info), AppConfig.labelTextSize, Color.rgb(231, 118, 97), 0);
        RelativeLayout.LayoutParams params = LayoutUtils.createLayoutParams(label, R.id.estate_contact_person_label, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.idtitleLabel);
        params.leftMargin = largeMargin * 2;
        params.topMargin = largeMargin;
        contentLayout3.addView(label, params);

        label = DefectReportUtil.createTextView(context, getString(R.string.enter_contact_info), AppConfig.smallTextSize, Color.rgb(104, 104, 104), 0);
        params = LayoutUtils.createLayoutParams(label, R.id.enter_handover_contact_info_label, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.estate_contact_person_label);
        params.leftMargin = largeMargin * 2;
        contentLayout3.addView(label, params);

        // This label's id anchors all three title radios and their labels, which sit in one row
        // BELOW it.
        label = DefectReportUtil.createTextView(context, getString(R.string.title), AppConfig.labelTextSize, Color.BLACK, 0);
        params = LayoutUtils.createLayoutParams(label, R.id.new_defect_title_label, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.enter_handover_contact_info_label);
        params.topMargin = largeMargin;
        params.leftMargin = largeMargin * 3;
        contentLayout3.addView(label, params);

        titleMrOption = new ImageView(this);
        titleMrOption.setImageBitmap(radioOffBitmap);
        titleMrOption.setId(R.id.new_defect_title_mr_option);
        // Tapping a radio passes its code to selectTitle: 1 here, 2 for Mrs, 3 for Ms. The other
        // two radios are cleared there, so at most one stays selected.
        titleMrOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTitle(1);
            }
        });
        params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_title_label);
        params.topMargin = margin;
        params.leftMargin = largeMargin * 3;
        contentLayout3.addView(titleMrOption, params);

        label = DefectReportUtil.createTextView(this, getString(R.string.mr), AppConfig.labelTextSize, Color.BLACK, 0);
        label.setGravity(Gravity.CENTER_VERTICAL);
        // The Mr label carries the id new_defect_date_label, and the Mrs radio is placed RIGHT_OF
        // that id. Changing this id breaks the row order.
        label.setId(R.id.new_defect_date_label);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_title_label);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.new_defect_title_mr_option);
        params.topMargin = margin;
        params.leftMargin = margin * 2;
        contentLayout3.addView(label, params);

        titleMrsOption = new ImageView(this);
        titleMrsOption.setImageBitmap(radioOffBitmap);
        titleMrsOption.setId(R.id.new_defect_title_mrs_option);
        titleMrsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTitle(2);
            }
        });
        params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_title_label);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.new_defect_date_label);
        params.topMargin = margin;
        // Radio and label sit margin*2 apart, while each group starts largeMargin*4 after the
        // previous label, which keeps the three pairs visually separate.
        params.leftMargin = largeMargin * 4;
        contentLayout3.addView(titleMrsOption, params);

        label = DefectReportUtil.createTextView(this, getString(R.string.mrs), AppConfig.labelTextSize, Color.BLACK, 0);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setId(R.id.new_defect_mrs_label);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_title_label);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.new_defect_title_mrs_option);
        params.topMargin = margin;
        params.leftMargin = margin * 2;
        contentLayout3.addView(label, params);

        titleMsOption = new ImageView(this);
        titleMsOption.setImageBitmap(radioOffBitmap);
        titleMsOption.setId(R.id.new_defect_title_ms_option);
        titleMsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTitle(3);
            }
        });
        params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_title_label);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.new_defect_mrs_label);
        params.topMargin = margin;
        params.leftMargin = largeMargin * 4;
        contentLayout3.addView(titleMsOption, params);

        label = DefectReportUtil.createTextView(this, getString(R.string.ms), AppConfig.labelTextSize, Color.BLACK, 0);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setId(R.id.new_defect_ms_label);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_title_label);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.new_defect_title_ms_option);
        params.topMargin = margin;
        params.leftMargin = margin * 2;
        contentLayout3.addView(label, params);

        // This must run after all three radios exist, or selectTitle would touch null fields. With
        // a stored title outside 1 to 3, for example from the empty object, no radio is selected.
        // The submit button's checks then stop at the first test.
        selectTitle(ownerInfo.title);

        surnameLabel = DefectReportUtil.createTextView(this, getString(R.string.surname), AppConfig.labelTextSize, Color.BLACK, 0);
        surnameLabel.setGravity(Gravity.CENTER_VERTICAL);
        params = LayoutUtils.createLayoutParams(surnameLabel, R.id.new_defect_surname_label, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The surname label anchors to the Mr radio. All three radios share one row, so any of
        // them gives the same vertical position.
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_title_mr_option);
        params.topMargin = margin * 2;
        params.leftMargin = largeMargin * 3;
        contentLayout3.addView(surnameLabel, params);

        // Prefilled with the stored surname. The length filter below caps typing and pasting at 30
        // characters.
        surnameInput = DefectReportUtil.createEditText(this, ownerInfo.surname, AppConfig.inputTextSize, Color.rgb(104, 104, 104), 0);
        surnameInput.setId(R.id.new_defect_surname_input);
        surnameInput.setBackgroundColor(Color.WHITE);
        surnameInput.setTypeface(null, Typeface.NORMAL);
        surnameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        surnameInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        surnameInput.setPadding(margin * 2, 0, margin * 2, 0);
        surnameInput.setBackgroundResource(R.drawable.edit_border);
        surnameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        surnameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        // The width leaves largeMargin*3 on each side, matching the left margin. For example, with
        // a 1080 px screen and largeMargin 20, the width is 1080 − 120 = 960.
        params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - largeMargin * 3 * 2, inputHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_surname_label);
        params.topMargin=margin;
        params.leftMargin = largeMargin * 3;
        contentLayout3.addView(surnameInput, params);

        contactNoLabel = DefectReportUtil.createTextView(this, getString(R.string.contact_no), AppConfig.labelTextSize, Color.BLACK, 0);
        contactNoLabel.setGravity(Gravity.CENTER_VERTICAL);
        params = LayoutUtils.createLayoutParams(contactNoLabel, R.id.new_defect_contact_label, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_surname_input);
        params.topMargin = margin * 2;
        params.leftMargin = largeMargin * 3;
        contentLayout3.addView(contactNoLabel, params);

        contactNoInput = DefectReportUtil.createEditText(this, ownerInfo.mobileNum, AppConfig.inputTextSize, Color.rgb(104, 104, 104), 0);
        contactNoInput.setId(R.id.new_defect_contact_input);
        contactNoInput.setBackgroundColor(Color.WHITE);
        contactNoInput.setTypeface(null, Typeface.NORMAL);
        contactNoInput.setInputType(InputType.TYPE_CLASS_PHONE);
        contactNoInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        contactNoInput.setPadding(margin * 2, 0, margin * 2, 0);
        contactNoInput.setBackgroundResource(R.drawable.edit_border);
        contactNoInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The cap of 11 equals the longer of the two lengths the submit check accepts (8 or 11
        // digits), so anything longer cannot be typed.
        contactNoInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - largeMargin * 3 * 2, inputHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_contact_label);
        params.topMargin=margin;
        params.leftMargin = largeMargin * 3;
        contentLayout3.addView(contactNoInput, params);

        // A peach box holding a white inner box inset by margin on left and right, which gives the
        // inspector section a coloured frame. The email section repeats the same structure.
        RelativeLayout inspectorInfoLayout = new RelativeLayout(context);
        inspectorInfoLayout.setId(R.id.inspectorInfoLayout);
        inspectorInfoLayout.setBackgroundColor(Color.rgb(252, 208, 190));
        inspectorInfoLayout.setPadding(0, largeMargin, 0, largeMargin);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_contact_input);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = largeMargin * 2;
        contentLayout3.addView(inspectorInfoLayout, params);

        RelativeLayout defectInfoLayout = new RelativeLayout(context);
        defectInfoLayout.setBackgroundColor(Color.WHITE);
        defectInfoLayout.setPadding(margin, largeMargin, 0, largeMargin + margin);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = margin;
        params.rightMargin = margin;
        inspectorInfoLayout.addView(defectInfoLayout, params);

        label = DefectReportUtil.createTextView(context, getString(R.string.professional_inspector), AppConfig.labelTextSize, Color.rgb(231, 118, 97), 0);
        params = LayoutUtils.createLayoutParams(label, R.id.professional_inspector_label, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = largeMargin;
        defectInfoLayout.addView(label, params);

        companyNameLabel = DefectReportUtil.createTextView(this, getString(R.string.company_name), AppConfig.labelTextSize, Color.BLACK, 0);
        companyNameLabel.setGravity(Gravity.CENTER_VERTICAL);
        params = LayoutUtils.createLayoutParams(companyNameLabel, R.id.new_defect_company_name_label, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.professional_inspector_label);
        params.topMargin = margin * 2;
        params.leftMargin = largeMargin * 2;
        defectInfoLayout.addView(companyNameLabel, params);

        companyNameInput = DefectReportUtil.createEditText(this, ownerInfo.companyName, AppConfig.inputTextSize, Color.rgb(104, 104, 104), 0);
        companyNameInput.setId(R.id.new_defect_company_name_input);
        companyNameInput.setBackgroundColor(Color.WHITE);
        companyNameInput.setTypeface(null, Typeface.NORMAL);
        companyNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        companyNameInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        companyNameInput.setPadding(margin * 2, 0, margin * 2, 0);
        companyNameInput.setBackgroundResource(R.drawable.edit_border);
        // The company name has no length filter and no check on submit. It may be empty and is
        // sent as typed.
        companyNameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - largeMargin * 3 * 2, inputHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_company_name_label);
        params.topMargin = margin;
        params.leftMargin = largeMargin * 2;
        defectInfoLayout.addView(companyNameInput, params);

        RelativeLayout emailInfoLayout = new RelativeLayout(context);
        emailInfoLayout.setId(R.id.emailInfoLayout);
        emailInfoLayout.setBackgroundColor(Color.rgb(252, 208, 190));
        emailInfoLayout.setPadding(0, 0, 0, largeMargin);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.inspectorInfoLayout);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The negative top margin pulls the email box up by margin, into the bottom padding of the
        // inspector box above it, so the two peach backgrounds touch.
        params.topMargin = -margin;
        contentLayout3.addView(emailInfoLayout, params);

        RelativeLayout emailLayout = new RelativeLayout(context);
        emailLayout.setBackgroundColor(Color.WHITE);
        emailLayout.setPadding(margin, largeMargin, 0, largeMargin + margin);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = margin;
        params.rightMargin = margin;
        emailInfoLayout.addView(emailLayout, params);

        label = DefectReportUtil.createTextView(context, getString(R.string.inspector_email), AppConfig.labelTextSize, Color.rgb(231, 118, 97), 0);
        params = LayoutUtils.createLayoutParams(label, R.id.inspector_email_label, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = largeMargin;
        emailLayout.addView(label, params);

        emailLabel = DefectReportUtil.createTextView(this, getString(R.string.email_address), AppConfig.labelTextSize, Color.BLACK, 0);
        emailLabel.setGravity(Gravity.CENTER_VERTICAL);
        params = LayoutUtils.createLayoutParams(emailLabel, R.id.new_defect_email_label, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.inspector_email_label);
        params.topMargin = margin * 2;
        params.leftMargin = largeMargin * 2;
        emailLayout.addView(emailLabel, params);

        emailInput = DefectReportUtil.createEditText(this, ownerInfo.email, AppConfig.inputTextSize, Color.rgb(104, 104, 104), 0);
        emailInput.setId(R.id.new_defect_email_input);
        emailInput.setBackgroundColor(Color.WHITE);
        emailInput.setTypeface(null, Typeface.NORMAL);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT);
        emailInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        emailInput.setPadding(margin * 2, 0, margin * 2, 0);
        emailInput.setBackgroundResource(R.drawable.edit_border);
        emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - largeMargin * 3 * 2, inputHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_email_label);
        params.topMargin = margin;
        params.leftMargin = largeMargin * 2;
        emailLayout.addView(emailInput, params);

        emailHintLabel = DefectReportUtil.createTextView(this, getString(R.string.defect_report_will_be_sent_if_email_is_provided), AppConfig.smallTextSize, Color.rgb(104, 104, 104), 0);
        emailHintLabel.setGravity(Gravity.CENTER_VERTICAL);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_email_input);
        params.topMargin = margin;
        params.leftMargin = largeMargin * 2;
        emailLayout.addView(emailHintLabel, params);

        label = DefectReportUtil.createTextView(context, getString(R.string.handover_manage_unit_access_control), AppConfig.labelTextSize, Color.rgb(231, 118, 97), 0);
        params = LayoutUtils.createLayoutParams(label, R.id.manage_estate_defect_access_control_label, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.emailInfoLayout);
        params.topMargin = largeMargin * 2;
        params.leftMargin = largeMargin * 2;
        contentLayout3.addView(label, params);

        noticeBitmap = BitmapUtils.loadRawBitmap(this, R.drawable.ico_notice);
        int noticeBitmapWidth = DefectReportUtil.toPxWidth750(noticeBitmap.getWidth());
        int noticeBitmapHeight = DefectReportUtil.getScaledHeight(noticeBitmap, noticeBitmapWidth);

        // Container for the whole access control group. The terms checkbox and text are placed
        // BELOW its id, and the passcode scroll adds its top to the input's own top.
        RelativeLayout section = new RelativeLayout(context);
        section.setId(R.id.handoverAccessControlField);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.manage_estate_defect_access_control_label);
        params.leftMargin = largeMargin * 3;
        contentLayout3.addView(section, params);

        doorPasscodeOption = new ImageView(this);
        doorPasscodeOption.setImageBitmap(radioOffBitmap);
        doorPasscodeOption.setId(R.id.doorPasscodeOption);
        // Both door passcode and key card start unselected. Appointment, set further down, is the
        // only option selected at start.
        doorPasscodeOption.setSelected(false);
        doorPasscodeOption.setOnClickListener(new DoorPasscodeOptionListener(this));
        params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        params.topMargin = largeMargin;
        section.addView(doorPasscodeOption, params);

        label = DefectReportUtil.createTextView(this, getString(R.string.door_passcode), AppConfig.labelTextSize, Color.BLACK, 0);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setId(R.id.new_defect_door_passcode_label);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.manage_estate_defect_access_control_label);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.doorPasscodeOption);
        params.topMargin = margin;
        params.leftMargin = margin * 2;
        section.addView(label, params);

        // Prefilled with the stored passcode but disabled. onSaveOwnerAndFinish stores an empty
        // passcode unless the door passcode option was selected, so a saved passcode only returns
        // after a submission that used that option.
        doorPasscodeInput = DefectReportUtil.createEditText(this, ownerInfo.doorPasscode, AppConfig.inputTextSize, Color.rgb(104, 104, 104), 0);
        doorPasscodeInput.setId(R.id.new_defect_door_passcode_input);
        doorPasscodeInput.setBackgroundColor(Color.WHITE);
        doorPasscodeInput.setTypeface(null, Typeface.NORMAL);
        doorPasscodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        doorPasscodeInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        doorPasscodeInput.setPadding(margin * 2, 0, margin * 2, 0);
        // The passcode field starts disabled, with the disabled border, because appointment is the
        // default option. Only selectAccessOption(form, 1) enables it.
        doorPasscodeInput.setBackgroundResource(R.drawable.disable_edit_border);
        doorPasscodeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        doorPasscodeInput.setEnabled(false);
        doorPasscodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        // Half the screen width minus largeMargin*4. The description label beside it uses the same
        // width, so the two columns share the row.
        params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth / 2 - largeMargin * 4, inputHeight);
        params.topMargin = margin;
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_door_passcode_label);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.doorPasscodeOption);
        params.leftMargin = margin * 2;
        section.addView(doorPasscodeInput, params);

        label = DefectReportUtil.createTextView(this, getString(R.string.door_passcode_desc), AppConfig.smallTextSize, Color.rgb(104, 104, 104), 0);
        label.setGravity(Gravity.LEFT);
        params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth / 2 - largeMargin * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_door_passcode_label);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.new_defect_door_passcode_input);
        params.topMargin = margin;
        params.leftMargin = margin * 2;
        section.addView(label, params);

        keyCardOption = new ImageView(this);
        keyCardOption.setImageBitmap(radioOffBitmap);
        keyCardOption.setId(R.id.keyCardOption);
        keyCardOption.setSelected(false);
        keyCardOption.setOnClickListener(new KeyCardOptionListener(this));
        params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_door_passcode_input);
        params.topMargin = largeMargin * 2;
        section.addView(keyCardOption, params);

        label = DefectReportUtil.createTextView(this, getString(R.string.drop_off_door_key_card), AppConfig.labelTextSize, Color.BLACK, 0);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setId(R.id.new_defect_drop_off_door_key_card_label);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_door_passcode_input);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.keyCardOption);
        // Placed 3 dp higher than its radio's top margin, so the text lines up with the radio
        // image. The appointment label does the same.
        params.topMargin = largeMargin * 2 - dpToPx(3);
        params.leftMargin = margin * 2;
        section.addView(label, params);

        appointmentOption = new ImageView(this);
        // Appointment starts selected, so one access option is always chosen, as
        // selectAccessOption(form, 3) would leave it.
        appointmentOption.setImageBitmap(radioOnBitmap);
        appointmentOption.setId(R.id.appointmentOption);
        appointmentOption.setSelected(true);
        appointmentOption.setOnClickListener(new AppointmentOptionListener(this));
        params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_drop_off_door_key_card_label);
        params.topMargin = largeMargin * 2;
        section.addView(appointmentOption, params);

        label = DefectReportUtil.createTextView(this, getString(R.string.booking_an_inspection_appointment), AppConfig.labelTextSize, Color.BLACK, 0);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setId(R.id.new_defect_booking_an_inspection_appointment_label);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_drop_off_door_key_card_label);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.appointmentOption);
        params.topMargin = largeMargin * 2 - dpToPx(3);
        params.leftMargin = margin * 2;
        section.addView(label, params);

        label = DefectReportUtil.createTextView(this, getString(R.string.contact_appointment), AppConfig.smallTextSize, Color.BLACK, 0);
        label.setGravity(Gravity.TOP);
        label.setId(R.id.new_defect_contact_appointment_label);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_booking_an_inspection_appointment_label);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.appointmentOption);
        params.topMargin = margin;
        params.leftMargin = margin * 2;
        section.addView(label, params);

        // A bordered notice with an icon and one line of text. It is added to the section below
        // the appointment explanation.
        RelativeLayout noticeLayout = new RelativeLayout(context);
        noticeLayout.setId(R.id.new_defect_access_booking_notice_layout);
        noticeLayout.setBackgroundResource(R.drawable.orange_border);
        noticeLayout.setPadding(margin, margin, margin, margin);

        ImageView noticeImage = new ImageView(this);
        noticeImage.setImageBitmap(noticeBitmap);
        noticeImage.setId(R.id.new_defect_access_booking_notice_image);
        params = new RelativeLayout.LayoutParams(noticeBitmapWidth, noticeBitmapHeight);
        noticeLayout.addView(noticeImage, params);

        label = DefectReportUtil.createTextView(this, getString(R.string.booking_an_inspection_appointment_3), AppConfig.smallTextSize, Color.BLACK, 0);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setId(R.id.new_defect_access_booking_notice_label);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.new_defect_access_booking_notice_image);
        params.leftMargin = margin;
        noticeLayout.addView(label, params);

        // Width leaves largeMargin*2 + margin on each side. For example, with a 1080 px screen,
        // largeMargin 20 and margin 10, the width is 1080 − 100 = 980.
        params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - (largeMargin * 2 + margin) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.new_defect_contact_appointment_label);
        params.topMargin = largeMargin * 2;
        section.addView(noticeLayout, params);

        tncCheckbox = new ImageView(this);
        tncCheckbox.setImageBitmap(checkboxOffBitmap);
        tncCheckbox.setBackgroundColor(Color.TRANSPARENT);
        tncCheckbox.setId(R.id.tncCheckbox);
        tncCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("CreateDefectForm", "--- TNC button pressed ---");
                // Each tap flips the selected flag and then picks the bitmap from the new state.
                // The submit check reads only the flag.
                tncCheckbox.setSelected(!tncCheckbox.isSelected());
                if (tncCheckbox.isSelected()) {
                    tncCheckbox.setImageBitmap(checkboxOnBitmap);
                } else {
                    tncCheckbox.setImageBitmap(checkboxOffBitmap);
                }
            }
        });
        params = new RelativeLayout.LayoutParams(tncCheckboxWidth, tncCheckboxHeight);
        params.addRule(RelativeLayout.BELOW, R.id.handoverAccessControlField);
        params.topMargin = largeMargin * 3;
        params.leftMargin = largeMargin * 2;
        contentLayout3.addView(tncCheckbox, params);

        // The terms string is HTML. Its underlined parts become UnderlineSpans, which the loop
        // below turns into links.
        CharSequence text = Html.fromHtml(getString(R.string.tnc_desc), Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder t = new SpannableStringBuilder(text);
        UnderlineSpan[] underlines = t.getSpans(0, (text.length()-1), UnderlineSpan.class);
        // Each underlined part of the terms text opens the terms page
        for (UnderlineSpan span : underlines) {
            int start = t.getSpanStart(span);
            int end = t.getSpanEnd(span);
            // The original span's range and flags are reused, so each link covers exactly the
            // underlined text.
            int flags = t.getSpanFlags(span);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View tv) {
                    Intent intent = new Intent(context, PopupWebView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The language code defaults to eng and becomes tch or sch for traditional or
                    // simplified Chinese.
                    String lang = "eng";
                    if (DefectReportUtil.isTraditionalChinese()) {
                        lang = "tch";
                    }
                    else if (DefectReportUtil.isSimplifiedChinese()) {
                        lang = "sch";
                    }
                    String url = AppConfig.tncUrl;
                    // String.replace swaps every literal %s in the configured terms URL for the
                    // language code.
                    url = url.replace("%s", lang);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            };
            t.setSpan(clickableSpan, start, end, flags);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
            t.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tncText = DefectReportUtil.createTextView(this, t, AppConfig.labelTextSize, Color.BLACK, 0);
        tncText.setGravity(Gravity.CENTER_VERTICAL);
        tncText.setId(R.id.tncTextView);
        tncText.setPaintFlags(tncText.getPaintFlags());
        // Without LinkMovementMethod the ClickableSpans would receive no taps.
        tncText.setMovementMethod(LinkMovementMethod.getInstance());
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.handoverAccessControlField);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.tncCheckbox);
        params.topMargin = largeMargin * 3 - dpToPx(1);
        params.leftMargin = margin * 2;
        params.rightMargin = largeMargin * 2;
        contentLayout3.addView(tncText, params);

        TextView submitButton = DefectReportUtil.createTextView(this, context.getString(R.string.submit), AppConfig.labelTextSize, Color.WHITE, 0);
        submitButton.setId(R.id.fill_handover_defect_form_submit);
        submitButton.setBackgroundResource(R.drawable.round_border_btn2);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: a title is chosen, the surname is filled, the
                // contact number is filled and has exactly 8 or 11 digits, the email is blank or
                // well formed, an access option is chosen, a selected door passcode has 4 to 12
                // characters, and the terms are accepted. The first failing check shows a message,
                // marks the field where there is one, scrolls to it and stops. canSubmit becomes
                // true only at the end.
                boolean canSubmit = false;
                if (titleMrOption.isSelected() || titleMrsOption.isSelected() || titleMsOption.isSelected()) {
                    final String space = " ";
                    if (LayoutUtils.isEmpty(surnameInput)) {
                        StringBuilder message = new StringBuilder();
                        // A space is appended after the prompt only when appendResourceString
                        // returns true. The field name follows.
                        message.append(LayoutUtils.appendResourceString(HandoverCreateDefectForm.this, R.string.please_input, message) ? space : "");
                        message.append(getString(R.string.surname));
                        showMessage(message.toString());
                        DefectReportUtil.setErrorState(surnameInput, null, true);
                        scrollView.scrollTo(0, surnameLabel.getTop());
                    } else if (LayoutUtils.isEmpty(contactNoInput)) {
                        StringBuilder message = new StringBuilder();
                        message.append(LayoutUtils.appendResourceString(HandoverCreateDefectForm.this, R.string.please_input, message) ? space : "");
                        message.append(getString(R.string.contact_no));
                        showMessage(message.toString());
                        DefectReportUtil.setErrorState(contactNoInput, null, true);
                        scrollView.scrollTo(0, contactNoLabel.getTop());
                    } else if (!(contactNoInput.getText().toString().matches("\\d{8}") || contactNoInput.getText().toString().matches("\\d{11}"))) {
                        StringBuilder message = new StringBuilder();
                        message.append(LayoutUtils.appendResourceString(HandoverCreateDefectForm.this, R.string.please_input, message) ? space : "");
                        message.append(getString(R.string.valid));
                        // Only English puts a space between "valid" and the field name. Other
                        // languages run the two strings together.
                        message.append(DefectReportUtil.isEnglish() ? space : "");
                        message.append(getString(R.string.contact_no));
                        showMessage(message.toString());
                        DefectReportUtil.setErrorState(contactNoInput, null, true);
                        scrollView.scrollTo(0, contactNoLabel.getTop());
                    } else if (!LayoutUtils.isEmpty(emailInput) && !Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(emailInput.getText().toString()).matches()) {
                        StringBuilder message = new StringBuilder();
                        message.append(LayoutUtils.appendResourceString(HandoverCreateDefectForm.this, R.string.please_input, message) ? space : "");
                        message.append(getString(R.string.valid));
                        message.append(DefectReportUtil.isEnglish() ? space : "");
                        message.append(getString(R.string.email));
                        showMessage(message.toString());
                        DefectReportUtil.setErrorState(emailInput, null, true);
                        // The email label is nested two layouts deep, so its getTop is relative to
                        // its own box. The scroll uses emailInfoLayout, a direct child of
                        // contentLayout3.
                        scrollView.scrollTo(0, findViewById(R.id.emailInfoLayout).getTop());
                    } else if (doorPasscodeOption.isSelected() || keyCardOption.isSelected() || appointmentOption.isSelected()) {
                        // The length filter already stops input past 12 characters. In practice
                        // this rejects an empty field or one under 4, so 123 fails and 1234
                        // passes.
                        if (doorPasscodeOption.isSelected() && (LayoutUtils.isEmpty(doorPasscodeInput) || doorPasscodeInput.getText().length() < 4 || doorPasscodeInput.getText().length() > 12)) {
                            StringBuilder message = new StringBuilder();
                            message.append(LayoutUtils.appendResourceString(HandoverCreateDefectForm.this, R.string.please_input, message) ? space : "");
                            message.append(getString(R.string.digits_4_12_door_passcode));
                            showMessage(message.toString());
                            DefectReportUtil.setErrorState(doorPasscodeInput, null, true);
                            // The input sits inside the access section, so its own top is relative
                            // to that section. Adding the section's top gives the offset in the
                            // scroll content: a section at 1200 and an input at 150 scroll to
                            // 1350.
                            scrollView.scrollTo(0, ((View) doorPasscodeInput.getParent()).getTop() + doorPasscodeInput.getTop());
                        } else if (tncCheckbox.isSelected()) {
                            canSubmit = true;
                        } else {
                            // Reached only when all field checks pass and the terms checkbox is
                            // not selected.
                            showMessage(getString(R.string.please_accept_tnc));
                            scrollView.scrollTo(0, tncCheckbox.getTop());
                        }
                    }
                }
                // Only one DefectSubmitTask runs at a time. createTask is cleared again in
                // onSubmitFailure, so further taps are ignored until that result arrives. This
                // needs the "defectForm" extra, and its formId may already have been replaced by
                // onCreateDefectResult.
                if (canSubmit && createTask == null) {
                    String token = DefectReportUtil.sessionId;
                    createTask = new DefectSubmitTask(HandoverCreateDefectForm.this, HandoverCreateDefectForm.this).execute(token, String.valueOf(defectForm.formId));
                }
            }
        });
        // The button spans the screen minus largeMargin*2 on each side, and its height is the
        // titleButtonSize from Base.
        params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - largeMargin * 2 * 2, ((Base) context).titleButtonSize);
        params.leftMargin = largeMargin * 2;
        params.bottomMargin = largeMargin * 2;
        params.topMargin = largeMargin + margin;
        params.addRule(RelativeLayout.BELOW, R.id.tncTextView);
        contentLayout3.addView(submitButton, params);

        // Any touch on the root hides the soft keyboard when a view has focus and the keyboard is
        // taking text.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText() && ((Activity) context).getWindow().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(((Activity) context).getWindow().getCurrentFocus().getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so it still reaches the normal
                // handling for that view.
                return false;
            }
        });

        // The same keyboard hiding is attached to the form content as well as to the root.
        contentLayout3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText() && ((Activity) context).getWindow().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(((Activity) context).getWindow().getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Keeps exactly one title radio selected for title 1 (Mr), 2 (Mrs) or 3 (Ms). Selection
     * state, not the bitmap, is what validation and submission read. Any other value leaves the
     * current state untouched.
     */
    public final void selectTitle(int title) {
        // Called from onCreate with the stored title and from each of the three title radio
        // listeners.
        switch(title) {
            case 1:
                titleMrOption.setImageBitmap(radioOnBitmap);
                titleMrOption.setSelected(true);
                titleMrsOption.setImageBitmap(radioOffBitmap);
                titleMrsOption.setSelected(false);
                titleMsOption.setImageBitmap(radioOffBitmap);
                titleMsOption.setSelected(false);
                return;

            case 2:
                titleMrOption.setImageBitmap(radioOffBitmap);
                titleMrOption.setSelected(false);
                titleMrsOption.setImageBitmap(radioOnBitmap);
                titleMrsOption.setSelected(true);
                titleMsOption.setImageBitmap(radioOffBitmap);
                titleMsOption.setSelected(false);
                return;

            case 3:
                titleMrOption.setImageBitmap(radioOffBitmap);
                titleMrOption.setSelected(false);
                titleMrsOption.setImageBitmap(radioOffBitmap);
                titleMrsOption.setSelected(false);
                titleMsOption.setImageBitmap(radioOnBitmap);
                titleMsOption.setSelected(true);
                return;
        }
    }

    /**
     * Drives the access control radio group. 1 selects door
     * passcode and is the only value that enables the passcode field; 2 selects key card and 3
     * selects appointment, and both disable the field again. Any other value returns without
     * changing anything.
     */
    public static void selectAccessOption(HandoverCreateDefectForm form, int selection) {
        if (selection == 1) {
            form.doorPasscodeOption.setImageBitmap(form.radioOnBitmap);
            form.doorPasscodeOption.setSelected(true);
            form.keyCardOption.setImageBitmap(form.radioOffBitmap);
            form.keyCardOption.setSelected(false);
            form.appointmentOption.setImageBitmap(form.radioOffBitmap);
            form.appointmentOption.setSelected(false);
            // Enabling also restores the normal edit_border. Options 2 and 3 switch back to
            // disable_edit_border.
            form.doorPasscodeInput.setEnabled(true);
            form.doorPasscodeInput.setBackgroundResource(R.drawable.edit_border);
         }
        else {
            if (selection == 2) {
                form.doorPasscodeOption.setImageBitmap(form.radioOffBitmap);
                form.doorPasscodeOption.setSelected(false);
                form.keyCardOption.setImageBitmap(form.radioOnBitmap);
                form.keyCardOption.setSelected(true);
                form.appointmentOption.setImageBitmap(form.radioOffBitmap);
                form.appointmentOption.setSelected(false);
            } else if (selection == 3) {
                form.doorPasscodeOption.setImageBitmap(form.radioOffBitmap);
                form.doorPasscodeOption.setSelected(false);
                form.keyCardOption.setImageBitmap(form.radioOffBitmap);
                form.keyCardOption.setSelected(false);
                form.appointmentOption.setImageBitmap(form.radioOnBitmap);
                form.appointmentOption.setSelected(true);
            }
            else {
                return;
            }
            // The passcode text is left in place when the field is disabled. submitDefectForm
            // still sends it as keyCode whatever option is chosen.
            form.doorPasscodeInput.setEnabled(false);
            form.doorPasscodeInput.setBackgroundResource(R.drawable.disable_edit_border);
        }
    }

    /**
     * Builds the submission from the current widget state. The numeric codes must match the ones
     * selectAccessOption and selectTitle use: title 1 Mr, 2 Mrs, 3 Ms, and access 1 door
     * passcode, 2 key card, 3 appointment.
     */
    @Override
    public void submitDefectForm() {
        int titleStatus;
        int propertyAccessStatus = 2;

        // If no title radio is selected, the else branch sends 3 (Ms). The submit button's checks
        // never reach submission in that state.
        if (titleMrOption.isSelected()) {
            titleStatus = 1; //mr
        }
        else if (titleMrsOption.isSelected()) {
            titleStatus = 2; //mrs
        }
        else {
            titleStatus = 3; //ms
        }

        // The order of tests means that with no access radio selected, the code falls back to 3
        // (appointment).
        if (doorPasscodeOption.isSelected()) {
            propertyAccessStatus = 1; //door passcode
        } else if (keyCardOption.isSelected()) {
            propertyAccessStatus = 2; //keycard
        } else {
            propertyAccessStatus = 3; //appointment
        }

        DefectFormData formData = new DefectFormData();
        formData.title = titleStatus;
        formData.surname = surnameInput.getText().toString();
        formData.mobileNum = contactNoInput.getText().toString();
        formData.keyType = propertyAccessStatus;
        // Taken from the input whatever the access choice, so a disabled field's leftover text is
        // sent too.
        formData.keyCode = doorPasscodeInput.getText().toString();
        formData.inspectorName = companyNameInput.getText().toString();
        formData.inspectorEmail = emailInput.getText().toString();
        // The chosen access code is also stored in a DefectReportUtil static, which outlives this
        // activity.
        DefectReportUtil.propertyAccessType = propertyAccessStatus;

        // The guard keeps a second SubmitDefectFormTask from starting while one is held.
        // onFailure clears it.
        if (submitTask == null) {
            String token = DefectReportUtil.sessionId;
            submitTask = new SubmitDefectFormTask(this, this, formData).execute(token);
        }
    }

    /**
     * Nothing to release here. The tasks are cancelled in onDestroy instead.
     */
    @Override
    public void onCleanup() {

    }

    @Override
    public void onFailure(Integer response) {
        // A null response is shown as a network error. A non-null code closes the dialog-free path
        // and only resets the task fields.
        if (response == null) {
            DefectReportUtil.createErrorDialog(context, R.string.error, R.string.msg_internet_error, R.string.ok).show();
        }
        if (submitTask != null) {
            // cancel(true) may interrupt the task's thread. A cancelled AsyncTask runs onCancelled
            // instead of onPostExecute.
            submitTask.cancel(true);
            submitTask = null;
        }
        // The upload before it is over too, so the next Submit can send the form again.
        createTask = null;
    }

    @Override
    public void onSubmitFailure(Integer response) {
        if (response == null) {
            DefectReportUtil.createErrorDialog(context, R.string.error, R.string.msg_internet_error, R.string.ok).show();
        }
        if (createTask != null) {
            createTask.cancel(true);
            createTask = null;
        }
    }

    @Override
    public void onCreateDefectResult(NewDefectFormResponse response) {
        // Only a positive id replaces the intent's formId. The submit button then sends that id. A
        // null response or an id of 0 or less keeps the old id and shows the error dialog.
        if (response != null && response.defectFormId > 0) {
            defectForm.formId = response.defectFormId;
        }
        else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog cannot be dismissed by back or an outside tap, so OK and handleBackPress
            // are the only way out.
            builder.setCancelable(false);
            builder.setTitle(context.getString(R.string.error));
            builder.setMessage(context.getString(R.string.msg_internet_error));
            builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handleBackPress();
                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }

    @Override
    public void onSaveOwnerAndFinish(String responseMessage) {
        // Same mapping as submitDefectForm, falling back to 3 when no title radio is selected.
        int titleStatus = 3;

        if (titleMrOption.isSelected()) {
            titleStatus = 1; //mr
        }
        else if (titleMrsOption.isSelected()) {
            titleStatus = 2; //mrs
        }
        else {
            titleStatus = 3; //ms
        }

        String surname = surnameInput.getText().toString();
        String contact = contactNoInput.getText().toString();
        // The passcode is saved only with the door passcode option. Any other choice stores an
        // empty string, which the next prefill shows.
        String doorPasscode = "";
        if (doorPasscodeOption.isSelected()) {
            doorPasscode = doorPasscodeInput.getText().toString();
        }
        String company = companyNameInput.getText().toString();
        String email = emailInput.getText().toString();

        OwnerInfoDao dao = new OwnerInfoDao(context, 2);
        // A matching memberId means the row read in onCreate belongs to this member, so it is
        // updated in place. Otherwise a new row is inserted.
        if (ownerInfo.memberId.equals(DefectReportUtil.memberId)) {
            Log.d("CreateDefectForm", "update owner info");
            String select;
            ContentValues cv = new ContentValues();
            cv.put("info_title", titleStatus);
            cv.put("info_surname", surname);
            cv.put("info_mobile_num", contact);
            cv.put("info_door_passcode", doorPasscode);
            cv.put("info_company_name", company);
            cv.put("info_email", email);
            cv.put("property_id", DefectReportUtil.propertyId);
            cv.put("member_id", DefectReportUtil.memberId);
            select = "member_id" + " = ? and " + "property_id" + " = ?";
            String[] selectArgs = {String.valueOf(DefectReportUtil.memberId), String.valueOf(DefectReportUtil.propertyId)};
            // Updates every row with this member and property, the same filter the onCreate query
            // used.
            dao.db.update("HoOwnerInfo", cv, select, selectArgs);
        }
        else {
            Log.d("CreateDefectForm", "add owner info");
            ContentValues cv = new ContentValues();
            cv.put("info_title", titleStatus);
            cv.put("info_surname", surname);
            cv.put("info_mobile_num", contact);
            cv.put("info_door_passcode", doorPasscode);
            cv.put("info_company_name", company);
            cv.put("info_email", email);
            cv.put("property_id", DefectReportUtil.propertyId);
            cv.put("member_id", DefectReportUtil.memberId);
            // CONFLICT_REPLACE makes SQLite delete any row that clashes on a unique key and insert
            // this one. A repeat insert therefore leaves no duplicate row behind.
            dao.db.insertWithOnConflict("HoOwnerInfo", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
        dao.close();

        Intent intent = new Intent(context, HandoverSubmitDefectFormSuccessful.class);
        // CLEAR_TOP removes any activities above an existing success screen in the stack, and this
        // form then finishes itself after the start.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("successMsg", responseMessage);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    @Override
    public void onDestroy() {
        Log.i("CreateDefectForm", "onDestroy");
        // Cancels whichever of the three tasks are still held and nulls them, so no result reaches
        // this activity's callbacks through onPostExecute after it is destroyed.
        if (createFormTask != null) {
            this.createFormTask.cancel(true);
            this.createFormTask = null;
        }
        if (createTask != null) {
            this.createTask.cancel(true);
            this.createTask = null;
        }
        if (submitTask != null) {
            this.submitTask.cancel(true);
            this.submitTask = null;
        }
        // Base's onDestroy runs last, after the tasks are cancelled.
        super.onDestroy();
    }
}
