/*
 * Builds the handover home screen. A two-tab bar sits at the bottom of the base layout, with a
 * white content area above it and a frame inside that area. The selected tab's page fragment goes
 * into that frame. Tab taps reach TabBarHandler, which calls onTabSelected, which calls
 * showSection. showSection clears the host's fragments, adds a ContentFragment for the tab,
 * refreshes content and re-marks the selected tab. The first page and, when the launch intent asks
 * for it, the AppRating screen are both started from posted runnables rather than directly inside
 * onCreate.
 */
package com.syralio.homeEasy.handover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.widget.AppRating;

import java.lang.ref.WeakReference;

import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.ContentFragment;
import unnamed.DefectReportUtil;
import unnamed.FragmentHelper;
import unnamed.HostActivity;
import unnamed.TabBarHandler;

public class HandoverMain extends Base implements TabBarHandler.TabSelectedListener, HostActivity {

    /**
     * Gets clicks from every tab view found in onCreate. Its activity and listener are set before
     * any click listener is attached.
     */
    public TabBarHandler clickHandler = new TabBarHandler();
    /**
     * Frame with id 2 inside container. Its id is the target that showSection hands to
     * addFragment.
     */
    public FrameLayout fragmentHolder;
    public RelativeLayout container;
    /**
     * Both labels are created with empty text and filled by updateTexts.
     */
    public TextView defectReportLabel;
    public TextView contactLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class runs its own onCreate with the flag already
        // in place.
        backHidden = true;

        // No saved fragments are restored: showSection adds the tab's page anew on every create.
        super.onCreate(null);

        Bitmap defectReportImage = BitmapUtils.loadRawBitmap(this, R.drawable.btn_my_defect_report);
        Bitmap contactImage = BitmapUtils.loadRawBitmap(this, R.drawable.btn_info_and_contact);

        // Both icons share one size taken from the defect-report image, so the contact image is
        // scaled to that image's proportions. For example, an image 200 px wide passes 160f to
        // toPxWidth750.
        int iconWidth = DefectReportUtil.toPxWidth750(defectReportImage.getWidth() * 0.8f);
        int iconHeight = DefectReportUtil.getScaledHeight(defectReportImage, iconWidth);

        RelativeLayout tabContainer = new RelativeLayout(this);
        // Id 3 is the anchor for the content area's ABOVE rule further down.
        tabContainer.setId(3);
        tabContainer.setBackgroundColor(0xffe6e6e6);
        // The white tab items cover the rest of this grey strip, so the 1dp top and bottom padding
        // shows as thin grey lines around the bar.
        tabContainer.setPadding(0, dpToPx(1), 0, dpToPx(1));
        RelativeLayout.LayoutParams tabSectionParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabSectionParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(tabContainer, tabSectionParam);

        RelativeLayout item1Container = new RelativeLayout(this);
        item1Container.setPadding(0, margin, 0, margin);
        item1Container.setBackgroundColor(Color.WHITE);
        // The container takes the tab's own id, so the loop below finds it with findViewById and
        // attaches the click handler.
        item1Container.setId(TabBarHandler.TabId.MY_DEFECT_REPORT.id);
        // Each tab is half the screen wide, one aligned left and one aligned right.
        RelativeLayout.LayoutParams item1Param = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        item1Param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tabContainer.addView(item1Container, item1Param);

        ImageView defectReportIcon = new ImageView(this);
        defectReportIcon.setBackgroundColor(Color.WHITE);
        defectReportIcon.setImageBitmap(defectReportImage);
        // Id 200 is the anchor for the label's BELOW rule. The contact icon's 201 plays the same
        // role for its label.
        defectReportIcon.setId(200);
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        item1Container.addView(defectReportIcon, iconParam);
        defectReportLabel = DefectReportUtil.createTextView(context, "", AppConfig.labelTextSize, 0xff94765b, 0);
        defectReportLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams defectReportLabelParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        defectReportLabelParam.addRule(RelativeLayout.BELOW, 200);
        item1Container.addView(defectReportLabel, defectReportLabelParam);

        RelativeLayout item2Container = new RelativeLayout(this);
        item2Container.setPadding(0, margin, 0, margin);
        item2Container.setBackgroundColor(Color.WHITE);
        item2Container.setId(TabBarHandler.TabId.INFO_CONTACT.id);
        RelativeLayout.LayoutParams item2Param = new RelativeLayout.LayoutParams(DefectReportUtil.screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        item2Param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tabContainer.addView(item2Container, item2Param);


        ImageView contactIcon = new ImageView(this);
        contactIcon.setBackgroundColor(Color.WHITE);
        contactIcon.setImageBitmap(contactImage);
        contactIcon.setId(201);
        RelativeLayout.LayoutParams contactIconParam = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        contactIconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        item2Container.addView(contactIcon, contactIconParam);
        contactLabel = DefectReportUtil.createTextView(context, "", AppConfig.labelTextSize, 0xff94765b, 0);
        contactLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams contactLabelParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contactLabelParam.addRule(RelativeLayout.BELOW, 201);
        item2Container.addView(contactLabel, contactLabelParam);

        clickHandler.activity = this;
        clickHandler.listener = this;
        TabBarHandler.TabId[] tabIds = TabBarHandler.TabId.values();
        // A TabId with no matching view in this layout is skipped and gets no listener.
        for (TabBarHandler.TabId id : tabIds) {
            View v = findViewById(id.id);
            if (v == null)
                continue;

            v.setOnClickListener(clickHandler);
        }

        // The base content layout is hidden, and the container built next takes its place between
        // header and tab bar.
        contentLayout.setVisibility(View.GONE);

        container = new RelativeLayout(context);
        container.setId(1);
        container.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams paramContainer = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container is stretched between the tab bar (id 3) and the view with id 1004, inset
        // by margin on both sides.
        paramContainer.addRule(RelativeLayout.ABOVE, tabContainer.getId());
        paramContainer.addRule(RelativeLayout.BELOW, 1004);
        paramContainer.leftMargin = paramContainer.rightMargin = margin;
        rootLayout.addView(container, paramContainer);

        fragmentHolder = new FrameLayout(context);
        fragmentHolder.setId(2);
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        container.addView(fragmentHolder, frameLayoutParams);

        // Deferred to a later pass of the main thread's queue, after onCreate returns, so the
        // first page is added once the activity's view setup is done.
        fragmentHolder.post(new Runnable() {
            @Override
            public void run() {
                showSection(TabBarHandler.TabId.MY_DEFECT_REPORT, false);
            }
        });

        // The rating screen starts only when the extra is present and true. A missing or false
        // extra skips it.
        if (getIntent().hasExtra("needAppRating") && getIntent().getBooleanExtra("needAppRating", false)){
            Log.d("HandoverMain", "needAppRating");
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(appRatingContext(HandoverMain.this), AppRating.class);
                    // If an AppRating instance is already in the task, the activities above it are
                    // cleared and it is reused instead of stacking a new one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Returns the activity's inherited context field, used as the package context of the rating
     * intent.
     */
    public static Context appRatingContext(HandoverMain activity) {
        return activity.context;
    }

    @Override
    public void updateTexts() {
        // Sets the title to the property name and fills the two tab labels from string resources,
        // since onCreate leaves them empty.
        titleTextView.setText(DefectReportUtil.getPropertyName());
        defectReportLabel.setText(context.getString(R.string.my_defect_report));
        contactLabel.setText(context.getString(R.string.info_contact));
    }

    /**
     * Replaces whatever fragments the host holds with a single ContentFragment, tagged by the
     * tab's id as a string. `backStack` is passed straight through to addFragment; every call shown
     * passes false.
     */
    public void showSection(TabBarHandler.TabId tabId, boolean backStack){
        ContentFragment contentFragment = new ContentFragment(tabId, false);

        // An open detail goes with its back-stack entry, so its tag no longer blocks a new one.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // After the pop, removeAllFragments clears whatever is left, so the new page is the only
        // fragment in the frame.
        FragmentHelper.removeAllFragments(getSupportFragmentManager());
        // The tag is the tab id as text; an id of 7 gives the tag "7".
        FragmentHelper.addFragment(getSupportFragmentManager(), contentFragment, String.valueOf(tabId.id), fragmentHolder.getId(), backStack, true);
        // Runs after the add, so both the refresh and the tab marking see the new page.
        refreshContent();
        reloadTabs();
    }

    /**
     * Marks the tab of the page just shown as the selected one, so the tab bar matches the page and
     * a tap on that tab does nothing. The listener is not told.
     */
    @Override
    public void reloadTabs() {
        // Entries whose fragment has been collected return null and fail the instanceof test. If
        // several ContentFragments are listed, each selects in turn and the last one wins.
        for (WeakReference<Fragment> ref : FragmentHelper.fragments) {
            Fragment fragment = ref.get();
            if (fragment instanceof ContentFragment) {
                clickHandler.selectTab(((ContentFragment) fragment).tabId.id, false);
            }
        }
    }

    @Override
    public void onTabSelected(View v, TabBarHandler.TabId id) {
        // A tab switch shows the settings button and hides the back button. INVISIBLE keeps its
        // space in the header.
        settingButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        showSection(id, false);
    }
}
