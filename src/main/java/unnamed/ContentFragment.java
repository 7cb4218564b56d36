package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.syralio.homeEasy.R;

/**
 * The page of one tab of the main screen: the defect report for MY_DEFECT_REPORT, the info and
 * contact page for INFO_CONTACT. The page is a child fragment held in a frame with the page's
 * view id.
 */
public class ContentFragment extends BaseFragment {
    /**
     * Whether the page fades in when it is first shown.
     */
    public boolean animated;
    public BaseFragment page;

    public ContentFragment(TabBarHandler.TabId tabId, boolean animated) {
        super(tabId, 0);
        this.animated = animated;
        if (tabId == TabBarHandler.TabId.MY_DEFECT_REPORT) {
            page = new MyDefectReportFragment(tabId);
        } else {
            page = new HostScreen(tabId);
        }
        viewId = page.viewId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        frame.setId(viewId);

        if (getChildFragmentManager().findFragmentById(viewId) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (animated) {
                transaction.setCustomAnimations(R.anim.fade_in, 0);
            }
            transaction.add(viewId, page, String.valueOf(tabId.id));
            transaction.commit();
        }
        return frame;
    }
}
