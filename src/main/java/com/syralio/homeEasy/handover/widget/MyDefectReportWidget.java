/*
 * Builds a progress summary inside a given RelativeLayout: a bold title, a "done / total" count
 * with a report icon beside it, a horizontal progress bar and a divider line. The widget itself is
 * an image view whose layout params are set to the measured size of that content, so it reserves
 * that space in its own parent. The counts come from the constructor and are read by buildLayout.
 * buildLayout removes any content it built before, then builds again, and it must run after this
 * widget has layout params.
 */
package com.syralio.homeEasy.handover.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;

import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.DefectReportUtil;
import unnamed.LayoutUtils;

public class MyDefectReportWidget extends AppCompatImageView {

    public Context context;
    public RelativeLayout parentLayout;

    //data
    public int done;
    /**
     * buildLayout reads done and total to fill both the count text and the progress bar.
     */
    public int total;

    //views
    public RelativeLayout contentLayout;
    public ProgressBar progressBar;
    public TextView countText;

    /**
     * Set in onMeasure: width stays 0 until the first measure pass and is used as the divider's
     * width.
     */
    public int width, height;
    
    /**
     * The argument order is total before done, the reverse of the order the fields are declared
     * in.
     */
    public MyDefectReportWidget(Context context, RelativeLayout parentLayout, int total, int done){
        super(context);
        this.context = context;
        this.parentLayout = parentLayout;
        this.total = total;
        this.done = done;
    }

    @Override
    // dummy implementation required, do nothing
    public void onLayout(boolean changed, int left, int top, int right, int bottom) { }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }


    public void buildLayout(){

        if(parentLayout == null) return;

        // recycle any old view
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            parentLayout.removeView(contentLayout);
            contentLayout = null;
        }

        contentLayout = new RelativeLayout(context);

        TextView titleText;

        //create title text
        {
            // These locals shadow the width and height fields inside this block only; the divider
            // below still uses the measured field width.
            int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleText = DefectReportUtil.createTextView(getContext(), context.getString(R.string.my_defect_report), AppConfig.textSizeLarge, 0xff686868,
                    Typeface.BOLD);

            // countText's BELOW rule uses titleText's id, and 2001 is the id passed here.
            RelativeLayout.LayoutParams params = LayoutUtils.createLayoutParams(titleText, 2001, width, height);
            params.topMargin = ((Base) this.getContext()).margin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentLayout.addView(titleText, params);
        }

        //create progress text
        {
            // The text stays "0" when total is 0 or less, because the spanned text below is set
            // only for a positive total.
            countText = DefectReportUtil.createTextView(getContext(), "0", AppConfig.textSizeLarge, 0xff686868, Typeface.NORMAL);
            countText.setId(2002);
            countText.setGravity(Gravity.BOTTOM);
            // The height is a scaled 25 units rounded to the nearest pixel. With bottom gravity,
            // the text rests on the view's bottom edge, which is where the icon aligns.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    (int) (DefectReportUtil.scaleForScreen(context, DefectReportUtil.screenDensity, 25) + 0.5));
            params.topMargin = ((Base) this.getContext()).margin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, titleText.getId());
            contentLayout.addView(countText, params);

            if (total > 0) {
                // Example: done 3 and total 10 give "3 / 10". The three spans cover only the
                // characters of done, here index 0 to 1, so "3" alone is coloured, 1.5 times
                // larger and bold.
                SpannableString s = new SpannableString(String.valueOf(done) + " / " + String.valueOf(total));
                s.setSpan(new ForegroundColorSpan(0xffe77661), 0, String.valueOf(done).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new RelativeSizeSpan(1.5f), 0, String.valueOf(done).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(done).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                countText.setText(s);
            }
        }

        //create report icon
        {
        // define icon ratio proportion according to bitmap and screen
            Bitmap bm = BitmapUtils.loadRawBitmap(getContext(), R.drawable.ico_defect_report);
            // The width comes from the bitmap through toPxWidth750, and the height keeps the
            // bitmap's aspect ratio.
            int newW = DefectReportUtil.toPxWidth750(bm.getWidth());
            int newH = DefectReportUtil.getScaledHeight(bm, newW);

            // create a image view to display the icon
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(bm);

            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(newW, newH);

            // place the image to the bottom right of the text
            imageParam.addRule(RelativeLayout.RIGHT_OF, 2002); // display on the right of text
            imageParam.addRule(RelativeLayout.ALIGN_BOTTOM, 2002); // bottom aligned with text

            // A scaled 7-unit gap between the count text and the icon, rounded to the nearest
            // pixel like the height above.
            imageParam.leftMargin = (int) (DefectReportUtil.scaleForScreen(context, DefectReportUtil.screenDensity, 7) + 0.5);

            contentLayout.addView(image, imageParam);
        }

        //create progressbar
        {
            Drawable myShape = ContextCompat.getDrawable(context, R.drawable.progresssbar_style);
            
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // The bar's maximum is total and its progress is done, so it shows done as a fraction
            // of total.
            progressBar.setMax(total);
            progressBar.setProgress(done);
            progressBar.setProgressDrawable(myShape);
            progressBar.setId(2003);

            // This is the same width as FilterWidget's search field: the screen width less six
            // large margins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth - ((Base) this.getContext()).largeMargin * 6,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = ((Base) this.getContext()).margin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, countText.getId());
            contentLayout.addView(progressBar, params);
        }

        
        {
            // create divider line
            TextView divider = DefectReportUtil.createTextView(getContext(), "", AppConfig.textSizeMedium, 0xff686868,
                    Typeface.NORMAL);
            divider.setBackgroundColor(0xffe6e6e6);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ((Base) this.getContext()).dpToPx(1));
            params.topMargin = ((Base) this.getContext()).margin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, progressBar.getId());

            contentLayout.addView(divider, params);
        }

        // display the widget on parent layout
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            parentLayout.addView(contentLayout, params);
        }

        // sync the layout parameters and redraw
        {
            // measure(0, 0) passes MeasureSpec.UNSPECIFIED with size 0, so the content measures at
            // its own wanted size.
            contentLayout.measure(0, 0);

            // getLayoutParams is null unless this widget already has layout params, so the widget
            // must be in a layout before buildLayout runs.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = contentLayout.getMeasuredHeight();
            params.width = contentLayout.getMeasuredWidth();

            setLayoutParams(params);
            requestLayout();

            // The same params object is given to contentLayout, so both views take the measured
            // size.
            contentLayout.setLayoutParams(params);
            requestLayout();
        }


    }
}
