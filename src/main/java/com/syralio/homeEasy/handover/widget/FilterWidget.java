/*
 * Builds a filter bar inside a given RelativeLayout: a search field with a search icon drawn over
 * its left padding, two toggle buttons labelled outstanding and completed side by side under it,
 * and a divider line. The widget itself is an image view whose layout params are resized to the
 * built content, so it reserves that space in its own parent. Each toggle keeps its on/off state
 * as a Boolean view tag. Every text change and every toggle click calls listener.reloadList().
 * buildLayout can be called again to rebuild, and it first removes the content built before.
 */
package com.syralio.homeEasy.handover.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.widget.ClearableEditText;

import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.DefectReportUtil;
import unnamed.MyDefectReportFragment;

public class FilterWidget extends AppCompatImageView {

    public Context context;
    /**
     * The layout the built content is added to; buildLayout does nothing while it is null.
     */
    public RelativeLayout parentLayout;

    //views
    public RelativeLayout contentLayout;

    public TextView outstandingButton;
    public TextView completedButton;
    public EditText searchEditText;

    /**
     * width and height are captured in onMeasure.
     */
    public int width, height, margin;
    public MyDefectReportFragment listener;


    public FilterWidget(Context context, MyDefectReportFragment listener, RelativeLayout parentLayout){
        super(context);
        this.context = context;
        this.listener = listener;
        this.parentLayout = parentLayout;
        // The context must be a Base activity, because its margin values are read here and
        // throughout buildLayout; margin is copied once, at construction.
        margin = ((Base) getContext()).margin;
    }

    /**
     * Rounds the scaled value to the nearest pixel by adding 0.5 before truncating: a scaled 34.6
     * becomes 35.1 and then 35.
     */
    public int toPixels(int unscaledPx) {
        int px = (int) (DefectReportUtil.scaleForScreen(context, DefectReportUtil.screenDensity, unscaledPx) + 0.5);

        return px;
    }

    public void buildLayout() {

        if(parentLayout == null) return;

        // recycle any old view
        if (contentLayout != null) {
            // Removing the old content first keeps repeated calls from stacking copies in
            // parentLayout.
            contentLayout.removeAllViews();
            parentLayout.removeView(contentLayout);
            contentLayout = null;
        }

        contentLayout = new RelativeLayout(context);

        // define icon ratio proportion according to bitmap and screen
        Bitmap bm = BitmapUtils.loadRawBitmap(getContext(), R.drawable.ico_serach_defect);
        // The icon width comes from the bitmap width through toPxWidth750, and its height keeps
        // the bitmap's aspect ratio. Both size the icon view, and the width also sets the search
        // field's left padding.
        int searchIconW = DefectReportUtil.toPxWidth750(bm.getWidth());
        int searchIconH = DefectReportUtil.getScaledHeight(bm, searchIconW);

        //define button width
        int buttonWidth = DefectReportUtil.screenWidth - ((Base) this.getContext()).largeMargin * 6;

        //create search edit text
        searchEditText = new ClearableEditText(context);
        {
            searchEditText.setTextSize(AppConfig.textSizeMedium);
            searchEditText.setTextColor(Color.GRAY);
            searchEditText.setTypeface(null, Typeface.NORMAL);
            searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            // Id 3001 anchors the BELOW rules of both buttons and, through outstandingButton, the
            // divider.
            searchEditText.setId(3001);
            searchEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // The left padding is the icon width plus four margins, so typed text starts to the
            // right of the icon drawn over the field.
            searchEditText.setPadding(searchIconW + margin * 4, 0, margin * 2, 0);
            searchEditText.setBackgroundResource(R.drawable.round_border);
            searchEditText.setHint(R.string.search);
            searchEditText.setHintTextColor(0xffacacac);
            searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable e) {
                    // Runs after every edit, so each typed or deleted character triggers a reload.
                    listener.reloadList();
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, toPixels(35));
            params.topMargin = ((Base) this.getContext()).margin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentLayout.addView(searchEditText, params);
        }

        //create search icon
        {
            ImageView image = new ImageView(context);
            image.setImageBitmap(bm);
            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(searchIconW, searchIconH);
            // Centres the icon vertically in the field: with a 70-pixel field and a 40-pixel icon,
            // it sits (70 - 40) / 2 = 15 pixels below the field's top edge.
            imageParam.topMargin = ((Base) this.getContext()).margin + (toPixels(35) - searchIconH) / 2;
            // When contentLayout spans the screen width, the centred field starts largeMargin * 3
            // from the left, so the icon sits two margins inside the field's left edge.
            imageParam.leftMargin = ((Base) this.getContext()).largeMargin * 3 + margin * 2;
            contentLayout.addView(image, imageParam);
        }

        int outstandingButtonHeight = toPixels(30);
        // Each button gets half of what remains after one largeMargin gap: with a 900-pixel field
        // and largeMargin 30, (900 - 30) / 2 = 435 pixels each.
        int outstandingButtonWidth = (buttonWidth - ((Base) this.getContext()).largeMargin)/2;

        //create outstanding button
        {
            outstandingButton = DefectReportUtil.createTextView(getContext(), context.getString(R.string.outstanding), AppConfig.textSizeMedium, Color.WHITE, Typeface.NORMAL);
            outstandingButton.setId(3003);
            outstandingButton.setBackgroundResource(R.drawable.round_border_btn);
            outstandingButton.setGravity(Gravity.CENTER);
            // The tag holds the toggle state as a Boolean: outstanding starts on and completed
            // starts off, and refreshButtons styles each button from its tag.
            outstandingButton.setTag(true);
            outstandingButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the Boolean tag, then refreshButtons restyles both buttons and reloads
                    // the list.
                    outstandingButton.setTag(outstandingButton.getTag().equals(true) ? false : true);
                    refreshButtons();
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(outstandingButtonWidth, outstandingButtonHeight);
            params.topMargin = ((Base) this.getContext()).margin;
            params.leftMargin = ((Base) this.getContext()).largeMargin * 2 + margin;
            params.addRule(RelativeLayout.BELOW, searchEditText.getId());
            contentLayout.addView(outstandingButton, params);
        }

        //create completed button
        {
            completedButton = DefectReportUtil.createTextView(getContext(), context.getString(R.string.completed), AppConfig.textSizeMedium, 0xff686868, Typeface.NORMAL);
            completedButton.setId(3004);
            completedButton.setBackgroundResource(R.drawable.round_border);
            completedButton.setGravity(Gravity.CENTER);
            completedButton.setTag(false);
            completedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    completedButton.setTag(completedButton.getTag().equals(true) ? false : true);
                    refreshButtons();
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(outstandingButtonWidth, outstandingButtonHeight);
            params.topMargin = ((Base) this.getContext()).margin;
            params.leftMargin = ((Base) this.getContext()).largeMargin;
            // 3003 is outstandingButton's id, so changing either id breaks this placement.
            params.addRule(RelativeLayout.RIGHT_OF, 3003);
            params.addRule(RelativeLayout.BELOW, searchEditText.getId());
            contentLayout.addView(completedButton, params);
        }

        //create divider
        {
            TextView divider = DefectReportUtil.createTextView(getContext(), "", AppConfig.textSizeMedium, 0xff686868, Typeface.NORMAL);
            divider.setBackgroundColor(0xffe6e6e6);
            // width is this widget's measured width from onMeasure, and it is 0 if buildLayout
            // runs before any measure pass.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ((Base) this.getContext()).dpToPx(1));
            params.topMargin = ((Base) this.getContext()).margin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, outstandingButton.getId());
            contentLayout.addView(divider, params);
        }

        {
            // display the widget on parent layout
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                parentLayout.addView(contentLayout, params);
            }

            // sync the layout parameters and redraw
            {
                // measure(0, 0) passes MeasureSpec.UNSPECIFIED with size 0, so the content
                // measures at its own wanted size.
                contentLayout.measure(0, 0);

                // getLayoutParams is null unless this widget already has layout params, so
                // buildLayout must be called after the widget is added to a layout.
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = contentLayout.getMeasuredHeight();
                params.width = contentLayout.getMeasuredWidth();

                setLayoutParams(params);
                requestLayout();

                // The same params object is given to contentLayout, so both views take the
                // measured size.
                contentLayout.setLayoutParams(params);
                requestLayout();
            }
        }

    }


    /**
     * An on button gets the filled background and white text, and an off button gets the outlined
     * background and grey text. The list is then reloaded once for the new state.
     */
    public void refreshButtons(){
        if(outstandingButton.getTag().equals(true)){
            outstandingButton.setBackgroundResource(R.drawable.round_border_btn);
            outstandingButton.setTextColor(Color.WHITE);
        }else{
            outstandingButton.setBackgroundResource(R.drawable.round_border);
            outstandingButton.setTextColor(0xff686868);
        }

        if(completedButton.getTag().equals(true)){
            completedButton.setBackgroundResource(R.drawable.round_border_btn);
            completedButton.setTextColor(Color.WHITE);
        }else{
            completedButton.setBackgroundResource(R.drawable.round_border);
            completedButton.setTextColor(0xff686868);
        }

        listener.reloadList();
    }

    @Override
    // dummy implementation required, do nothing
    public void onLayout(boolean changed, int left, int top, int right, int bottom) { }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the offered sizes whatever the measure mode, so under an UNSPECIFIED spec the size
        // may be 0.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }
}
