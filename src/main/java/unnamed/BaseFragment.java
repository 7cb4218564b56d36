package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: the tab a page belongs to and the id of the view that holds the
 * page inside its tab.
 */
public class BaseFragment extends Fragment {
    public TabBarHandler.TabId tabId;
    public int viewId;
    /**
     * Set once the fragment is destroyed, so work that finishes later can tell.
     */
    public boolean destroyed;

    public BaseFragment() {
    }

    public BaseFragment(TabBarHandler.TabId tabId, int viewId) {
        this.tabId = tabId;
        this.viewId = viewId;
    }
}
