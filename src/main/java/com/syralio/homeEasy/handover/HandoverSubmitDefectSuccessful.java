/*
 * Shown after a defect is saved. It reads four parcelable selections from the launch intent and
 * shows a saved message and a remark. Below them sit two half-width buttons side by side. One
 * returns to HandoverMain; the other opens HandoverCreateDefect with the location, type and item
 * selections passed on. Each button's icon is a separate ImageView laid over the button by
 * margins. The button's left padding is widened so its text clears that icon.
 */
package com.syralio.homeEasy.handover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.object.HandoverDefectItemObject;

import unnamed.AppConfig;
import unnamed.DefectReportUtil;

public class HandoverSubmitDefectSuccessful extends Base {
    public TextView reviewButton;
    public TextView createButton;
    /**
     * The four selections come from the launch intent's extras. Each is null when its extra is
     * absent.
     */
    public HandoverDefectItemObject location;
    public HandoverDefectItemObject type;
    public HandoverDefectItemObject item;
    public HandoverDefectItemObject description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        siteUnitHidden = true;
        super.onCreate(savedInstanceState);

        backButton.setVisibility(View.GONE);

        location = getIntent().getParcelableExtra("selectedLocation");
        type = getIntent().getParcelableExtra("selectedType");
        item = getIntent().getParcelableExtra("selectedItem");
        description = getIntent().getParcelableExtra("selectedDesc");

        TextView savedTextView = DefectReportUtil.createTextView(this, getString(R.string.saved_defect_report), AppConfig.messageTextSize, 0xff585858, 0);
        savedTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        savedTextView.setPadding(largeMargin * 2, 0, largeMargin * 2, 0);
        savedTextView.setId(5000 + 2);
        RelativeLayout.LayoutParams savedParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        savedParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The message sits below the view with id 1000, with a top gap of twenty large margins.
        savedParam.addRule(RelativeLayout.BELOW, 1000);
        savedParam.topMargin = largeMargin * 20;
        contentLayout.addView(savedTextView, savedParam);

        TextView remarkTextView = DefectReportUtil.createTextView(this, getString(R.string.success_remark), AppConfig.messageTextSize, 0xffa43501, 0);
        remarkTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        remarkTextView.setPadding(largeMargin * 2, 0, largeMargin * 2, 0);
        remarkTextView.setId(5000 + 3);
        RelativeLayout.LayoutParams remarkParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        remarkParam.addRule(RelativeLayout.BELOW,5000 + 2);
        remarkParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        remarkParam.topMargin = largeMargin * 3;
        contentLayout.addView(remarkTextView, remarkParam);

        // LEFT
        Bitmap backDefectListBitmap = DefectReportUtil.getCachedBitmap(context, R.drawable.ico_back_defect_list_btn);
        // The icon width is scaled from the bitmap's width by toPxWidth750, and the height keeps
        // its aspect ratio.
        int backDefectListWidth = DefectReportUtil.toPxWidth750(backDefectListBitmap.getWidth());
        int backDefectListHeight = DefectReportUtil.getScaledHeight(backDefectListBitmap, backDefectListWidth);

        reviewButton = DefectReportUtil.createTextView(this, getString(R.string.review_defect_items), AppConfig.buttonTextSize, 0xffffffff, Typeface.BOLD);
        reviewButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        reviewButton.setBackgroundResource(R.drawable.round_border_btn2);
        reviewButton.setId(5000 + 1);
        // The left padding is the icon width plus three large margins, keeping the left-aligned
        // text clear of the icon drawn over the button.
        reviewButton.setPadding(backDefectListWidth + largeMargin * 3, 0, largeMargin, 0);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mainContext(HandoverSubmitDefectSuccessful.this), HandoverMain.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        // Each button takes half of the screen less two margins and four large margins. For
        // example, (1080 − 40 − 40) / 2 = 500 with margin 20 and largeMargin 10. The height is
        // twice the title-button size.
        RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams((DefectReportUtil.screenWidth - margin * 2 - largeMargin * 4) / 2, titleButtonSize * 2);
        buttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonParam.addRule(RelativeLayout.BELOW, 5000 + 3);
        buttonParam.leftMargin = margin + largeMargin;
        buttonParam.topMargin = largeMargin * 7;
        contentLayout.addView(reviewButton, buttonParam);

        ImageView backDefectListIco = new ImageView(context);
        backDefectListIco.setBackground(new BitmapDrawable(context.getResources(), backDefectListBitmap));
        RelativeLayout.LayoutParams backDefectListIcoParam = new RelativeLayout.LayoutParams(backDefectListWidth, backDefectListHeight);
        // Centres the icon vertically on the button. It uses the button's 7·largeMargin offset
        // plus half the spare height; a 120 px button and a 40 px icon give 40 extra.
        backDefectListIcoParam.topMargin = largeMargin * 7 + (titleButtonSize * 2 - backDefectListHeight) / 2;
        backDefectListIcoParam.leftMargin = largeMargin * 4;
        backDefectListIcoParam.addRule(RelativeLayout.BELOW, 5000 + 3);
        contentLayout.addView(backDefectListIco, backDefectListIcoParam);

        // RIGHT
        Bitmap addNewDefectBitmap = DefectReportUtil.getCachedBitmap(context, R.drawable.ico_add_new_defect_btn);
        // Sized from the back-list bitmap's width times 1.2. The value serves as both width and
        // height of the square add icon.
        int addNewDefectWidth = DefectReportUtil.toPxWidth750(backDefectListBitmap.getWidth() * 1.2f);

        createButton = DefectReportUtil.createTextView(this, getString(R.string.create_another_defect_report), AppConfig.buttonTextSize, 0xffffffff, Typeface.BOLD);
        createButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        createButton.setBackgroundResource(R.drawable.round_border_btn2);
        createButton.setId(5000);
        // The left padding is the add icon's width plus three large margins, less one margin, so
        // the text starts past the icon.
        createButton.setPadding(addNewDefectWidth + largeMargin * 3 - margin, 0, largeMargin, 0);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP reuses an existing HandoverCreateDefect in the task. The three
                // selections ride along as extras, and finish closes this screen.
                Intent intent = new Intent(createDefectContext(HandoverSubmitDefectSuccessful.this), HandoverCreateDefect.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("selectedLocation", location);
                intent.putExtra("selectedType", type);
                intent.putExtra("selectedItem", item);
                startActivity(intent);
                finish();
            }
        });

        RelativeLayout.LayoutParams createNewParam = new RelativeLayout.LayoutParams((DefectReportUtil.screenWidth - margin * 2 - largeMargin * 4) / 2, titleButtonSize * 2);
        createNewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        createNewParam.addRule(RelativeLayout.BELOW, 5000 + 3);
        createNewParam.rightMargin = margin + largeMargin;
        createNewParam.topMargin = largeMargin * 7;
        contentLayout.addView(createButton, createNewParam);

        ImageView addNewDefectIco = new ImageView(context);
        addNewDefectIco.setBackground(new BitmapDrawable(context.getResources(), addNewDefectBitmap));
        RelativeLayout.LayoutParams addButtonParam = new RelativeLayout.LayoutParams(addNewDefectWidth, addNewDefectWidth);
        // Uses the same vertical centring as the left icon, using the square icon's width as its
        // height.
        addButtonParam.topMargin = largeMargin * 7 + (titleButtonSize * 2 - addNewDefectWidth) / 2;
        // Half the screen plus two large margins places the icon over the left part of the
        // right-hand button.
        addButtonParam.leftMargin = largeMargin * 2 + DefectReportUtil.screenWidth / 2;
        addButtonParam.addRule(RelativeLayout.BELOW, 5000 + 3);
        contentLayout.addView(addNewDefectIco, addButtonParam);

    }

    /**
     * All text is set once in onCreate, so there is nothing to refresh here.
     */
    @Override
    public void updateTexts() {

    }

    /**
     * Returns the activity's inherited context field, used as the package context of the intent
     * back to HandoverMain.
     */
    public static Context mainContext(HandoverSubmitDefectSuccessful activity) {
        return activity.context;
    }

    /**
     * Returns the same context field, used as the package context of the create-defect intent.
     */
    public static Context createDefectContext(HandoverSubmitDefectSuccessful activity) {
        return activity.context;
    }
}
