/*
 * Confirmation screen shown after a defect form is submitted. It stacks a success image, a remark
 * carrying today's date and a button back to HandoverMain in the base content layout. The three
 * views are chained by the ids 5002 and 5003. The base back button is hidden, so the added button
 * is the way back the screen itself offers.
 */
package com.syralio.homeEasy.handover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.DefectReportUtil;

public class HandoverSubmitDefectFormSuccessful extends Base {
    public TextView backButton2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class runs with the flag already in place.
        siteUnitHidden = true;
        super.onCreate(savedInstanceState);

        backButton.setVisibility(View.GONE);

        Bitmap bitmap = BitmapUtils.loadRawBitmap(this, R.drawable.img_successful);
        // The width comes from the image's own width through toPxWidth640, and the height keeps
        // the image's aspect ratio.
        int width = DefectReportUtil.toPxWidth640(bitmap.getWidth());
        int height = DefectReportUtil.getScaledHeight(bitmap, width);

        ImageView successImage =  new ImageView(this);
        successImage.setImageBitmap(bitmap);
        // Id 5002 is the anchor for the remark's BELOW rule.
        successImage.setId(5000 + 2);
        RelativeLayout.LayoutParams infoParam = new RelativeLayout.LayoutParams(width, height);
        infoParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoParam.topMargin = largeMargin * 15;
        contentLayout.addView(successImage, infoParam);

        // English puts day, month, four-digit year; any other language puts year, month, day, both
        // slash-separated.
        SimpleDateFormat sdf = new SimpleDateFormat(DefectReportUtil.isEnglish() ? "dd/MM/yyyy" : "yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        // Every literal "%s" in the resource string is swapped for the formatted current date.
        // This is a plain text replace, so other format markers stay untouched.
        TextView remarkTextView = DefectReportUtil.createTextView(this, getString(R.string.form_submit_remark).replace("%s", sdf.format(c.getTime())), AppConfig.buttonTextSize, 0xffa43501, 0);
        remarkTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        remarkTextView.setPadding(largeMargin * 2, 0, largeMargin * 2, 0);
        remarkTextView.setId(5000 + 3);
        RelativeLayout.LayoutParams remarkParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        remarkParam.addRule(RelativeLayout.BELOW,5000 + 2);
        remarkParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        remarkParam.topMargin = largeMargin * 2;
        contentLayout.addView(remarkTextView, remarkParam);

        // White bold text on the rounded button background. Its id 5001 is not used as an anchor
        // by any rule here.
        backButton2 = DefectReportUtil.createTextView(this, getString(R.string.handover_back_main), AppConfig.buttonTextSize, 0xffffffff, Typeface.BOLD);
        backButton2.setGravity(Gravity.CENTER);
        backButton2.setBackgroundResource(R.drawable.round_border_btn2);
        backButton2.setId(5000 + 1);
        // Zero padding lets the centred text use the button's full area.
        backButton2.setPadding(0,0,0,0);
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP brings an existing HandoverMain forward and clears the activities
                // above it. finish also closes this screen.
                Intent i = new Intent(mainContext(HandoverSubmitDefectFormSuccessful.this), HandoverMain.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        // The width is the screen less two margins and four large margins. For example, 1080 − 40
        // − 40 = 1000 with margin 20 and largeMargin 10. The height is one title-button size.
        RelativeLayout.LayoutParams buttonParam2 = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - margin * 2 - largeMargin * 4, titleButtonSize);
        buttonParam2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonParam2.addRule(RelativeLayout.BELOW, 5000 + 3);
        buttonParam2.leftMargin = margin + largeMargin;
        buttonParam2.topMargin = largeMargin * 7;
        contentLayout.addView(backButton2, buttonParam2);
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
    public static Context mainContext(HandoverSubmitDefectFormSuccessful activity) {
        return activity.context;
    }
}
