/*
 * Builds a selection panel over a RelativeLayout: a half-transparent black overlay button, an icon
 * and title row, and a white ListView of defect lookup entries aligned to the right edge. mode 1
 * to 4 picks the title text and moves the icon and title down by 0 to 3 row heights below view
 * 1004. show adds every view and slides the list in from the right unless hidden is set. hide
 * slides it out only when hidden is set. Overlay touches and item clicks go to ButtonTouchListener
 * and DefectItemClickListener, which both receive this panel and the pane.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.handover.HandoverCreateDefect;
import com.syralio.homeEasy.handover.object.HandoverDefectItemObject;

import java.util.List;

public class HandoverDefectPanel {
    /**
     * show animates only while this is false and hide only while it is true; this class never
     * assigns it.
     */
    public boolean hidden;

    public Context context;
    public ListView listView;
    public List<HandoverDefectItemObject> items;

    public ImageButton overlayButton;
    public TextView titleView;
    public ImageView iconView;
    /**
     * rowHeight, listWidth and iconWidth are filled in by show and are 0 before it runs.
     */
    public int rowHeight;
    public int listWidth;
    public int iconWidth;
    public int mode;

    public HandoverDefectPanel(Context context, List<HandoverDefectItemObject> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    public void show(final RelativeLayout pane, int imgButtonTop) {
        final HandoverCreateDefect act = (HandoverCreateDefect)context;

        // The scaled 5-unit value is rounded and then tripled; for a scaled value of 10.0, (int)
        // 10.5 is 10, and times 3 gives 30.
        int padding = (int) (DefectReportUtil.scaleForScreen(context, DefectReportUtil.screenDensity, 5) + 0.5) * 3;

        Bitmap bmpItemList = BitmapUtils.loadRawBitmap(context, R.drawable.handover_bkg_defect_selected_items);
        // Icon width comes from the selected-items bitmap, and the row height is derived from that
        // bitmap at that width; both sizes are reused for the title and for the mode offsets.
        iconWidth = DefectReportUtil.toPxWidth750(bmpItemList.getWidth());
        rowHeight = DefectReportUtil.getScaledHeight(bmpItemList, iconWidth);
        // The list takes the screen width minus 218 units scaled by toPxWidth640.
        listWidth = DefectReportUtil.screenWidth - DefectReportUtil.toPxWidth640(218.0F);

        overlayButton = new ImageButton(context);
        overlayButton.setBackgroundColor(Color.BLACK);
        overlayButton.setAlpha(0.5f);
        overlayButton.setId(1100);
        overlayButton.setOnTouchListener(new ButtonTouchListener(this, pane));

        // The overlay is screen-sized and sits below view 9500, so it covers everything under that
        // view.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth, DefectReportUtil.screenHeight);
        params1.addRule(RelativeLayout.BELOW, 9500);
        pane.addView(overlayButton, params1);

        iconView = new ImageView(context);
        iconView.setBackground(new BitmapDrawable(context.getResources(), bmpItemList));
        // The icon and title start GONE, and nothing in this class makes them visible.
        iconView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth, rowHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        titleView = DefectReportUtil.createTextView(context, "", AppConfig.titleTextSize, 0xffe77661, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(padding, 0, 0, 0);
        titleView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(iconWidth, rowHeight);

        // Example: with imgButtonTop 100 and rowHeight 60, mode 3 places both views 220 px below
        // view 1004. A mode outside 1 to 4 leaves the title empty and adds no BELOW rule or
        // margin.
        if (mode == 1) {
            titleView.setText(context.getString(R.string.handover_location));
            params.addRule(RelativeLayout.BELOW, 1004);
            params3.addRule(RelativeLayout.BELOW, 1004);
            params.topMargin = imgButtonTop;
            params3.topMargin = imgButtonTop;
        }
        else if (mode == 2) {
            titleView.setText(context.getString(R.string.handover_category));
            params.addRule(RelativeLayout.BELOW, 1004);
            params3.addRule(RelativeLayout.BELOW, 1004);
            params.topMargin = imgButtonTop + rowHeight;
            params3.topMargin = imgButtonTop + rowHeight;
        }
        else if (mode == 3) {
            titleView.setText(context.getString(R.string.handover_items));
            params.addRule(RelativeLayout.BELOW, 1004);
            params3.addRule(RelativeLayout.BELOW, 1004);
            params.topMargin = imgButtonTop + rowHeight*2;
            params3.topMargin = imgButtonTop + rowHeight*2;
        }
        else if (mode == 4) {
            titleView.setText(context.getString(R.string.handover_defect));
            params.addRule(RelativeLayout.BELOW, 1004);
            params3.addRule(RelativeLayout.BELOW, 1004);
            params.topMargin = imgButtonTop + rowHeight*3;
            params3.topMargin = imgButtonTop + rowHeight*3;
        }

        pane.addView(iconView, params);
        pane.addView(titleView, params3);

        // The adapter reads the items field directly, so the list shows whatever that list holds
        // when rows are drawn.
        BaseAdapter adapter = new DefectItemAdapter();
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setSelector(new ColorDrawable(0xffe77661));
        listView.setDivider(new ColorDrawable(0xffe2e2e2));
        listView.setDividerHeight(3);
        listView.setOnItemClickListener(new DefectItemClickListener(this, act, pane));

        // The list is listWidth wide, full screen height, aligned right and below view 9500, so
        // the overlay stays visible to its left.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(listWidth, DefectReportUtil.screenHeight);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.BELOW, 9500);
        pane.addView(listView, params2);

        if (!hidden) {
            // The X move from screenWidth to 0 starts the list off-screen on the right, and
            // fillAfter keeps it at its end position.
            TranslateAnimation translateAnim = new TranslateAnimation(DefectReportUtil.screenWidth, 0, 0, 0);
            translateAnim.setDuration(500);
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(translateAnim);
            as.setFillAfter(true);
            as.setAnimationListener(new PanelAnimationListener(this));

            listView.startAnimation(as);
        }
    }

    public void hide(RelativeLayout pane) {
        if (hidden) {
            // This is the reverse move, from 0 to screenWidth, and fillAfter leaves the list
            // off-screen.
            TranslateAnimation translateAnim = new TranslateAnimation(0, DefectReportUtil.screenWidth, 0, 0);
            translateAnim.setDuration(500);
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(translateAnim);
            as.setFillAfter(true);
            as.setAnimationListener(new HidePanelAnimationListener(this, pane));

            listView.startAnimation(as);
        }
    }

    /**
     * Each row is a new layout holding one TextView, built on every getView call without reusing
     * convertView.
     */
    public class DefectItemAdapter extends BaseAdapter {
        public DefectItemAdapter() {
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // An empty list gives null, and any other out-of-range position throws from List.get.
            return items.size() == 0 ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout layout = new RelativeLayout(context);

            Bitmap bmpItemList = BitmapUtils.loadRawBitmap(context, R.drawable.handover_bkg_defect_items_list);
            // Same rounding as in show but not tripled; a scaled 10.0 gives 10, so the left margin
            // below is 20.
            int padding = (int) (DefectReportUtil.scaleForScreen(context, DefectReportUtil.screenDensity, 5) + 0.5);
            // The row height comes from the items-list background bitmap's height, even though
            // that bitmap is not drawn in the row.
            int imgHeight = DefectReportUtil.toPxHeight1136(bmpItemList.getHeight());

            String name;
            // The name field is chosen by app language: English, then Traditional Chinese, and
            // Simplified Chinese otherwise.
            if (DefectReportUtil.isEnglish()) {
                name = items.get(position).nameEn;
            }
            else if (DefectReportUtil.isTraditionalChinese()) {
                name = items.get(position).nameZht;
            }
            else {
                name = items.get(position).nameZhs;
            }

            TextView textView = new TextView(context);
            textView.setText(name);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(Typeface.DEFAULT);
            textView.setBackgroundColor(Color.TRANSPARENT);
            // The text wraps its width and takes the scaled bitmap height, which sets each row's
            // height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, imgHeight);
            params.leftMargin = padding * 2;
            layout.addView(textView, params);

            return layout;
        }
    }
}
