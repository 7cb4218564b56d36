/*
 * Keeps one tab of a two-tab bar selected: onClick passes the clicked view's id to selectTab,
 * which marks the matching tab view selected, deselects the other, and can notify listener.
 * activity and listener are used without null checks, so they must be set before a click arrives.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.syralio.homeEasy.R;

public class TabBarHandler implements View.OnClickListener {
    public Activity activity;
    public TabSelectedListener listener;
    /**
     * The value 0 matches no TabId, so the first selection of either tab always proceeds.
     */
    public int selectedId = 0;

    public interface TabSelectedListener {
        void onTabSelected(View view, TabId tabId);
    }

    public enum TabId {
        MY_DEFECT_REPORT(100, R.drawable.btn_my_defect_report, R.string.my_defect_report),
        INFO_CONTACT(101, R.drawable.btn_info_and_contact, R.string.info_contact);

        public final int id;

        /**
         * drawableRes and stringRes are accepted, but only id is stored.
         */
        private TabId(int id, int drawableRes, int... stringRes) {
            this.id = id;
        }
    }

    public void selectTab(int clickedViewId, boolean notifyListener) {
        // Clicking the tab that is already selected does nothing, including no notification.
        if (clickedViewId != selectedId) {
            // The id is stored before validation, so an unknown id is kept, and a repeat of that
            // same id is ignored.
            selectedId = clickedViewId;

            Log.i("TabBarHandler", LayoutUtils.newBuilder("clickedViewId: ").append(selectedId).toString());

            try {
                for (TabId t: TabId.values()) {
                    if (t.id == this.selectedId) {
                        for (TabId tabId : TabId.values()) {
                            if (tabId.id != -1) {
                                View view = activity.findViewById(tabId.id);
                                view.setSelected(tabId.id == t.id);
                                if (notifyListener && tabId == t) {
                                    listener.onTabSelected(view, t);
                                }
                            }
                        }
                        return;
                    }
                }

                // An id that matches no tab ends here and is caught and logged just below.
                throw new IllegalArgumentException(String.format("%d is invalid id", selectedId));
            } catch (IllegalArgumentException e) {
                Log.i("TabBarHandler", LayoutUtils.newBuilder("IllegalArgumentException: ").append(e.toString()).toString());
            }
        }
    }

    @Override
    public void onClick(View view) {
        selectTab(view.getId(), true);
    }
}
