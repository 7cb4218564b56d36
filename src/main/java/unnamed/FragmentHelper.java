package unnamed;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syralio.homeEasy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentHelper {

    public static List<WeakReference<Fragment>> fragments = new ArrayList<WeakReference<Fragment>>();

    /**
     * Helper method to add a Fragment to a FragmentActivity.
     * @param manager Fragment Manager.
     * @param fragment Fragment for container layout.
     * @param fragmentTag Fragment tag.
     * @param contentViewId ID of the container layout defined on the activity layout file.
     * @param backStack Flag whether to allow user to go back to previous fragment.
     * @param animation Whether need to animate component.
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, String fragmentTag, int contentViewId, boolean backStack, boolean animation) {

        // Nothing is added if a fragment with this tag already exists, so repeated calls don't
        // stack duplicates.
        Fragment f = manager.findFragmentByTag(fragmentTag);

        if (f == null) {

            // Tracked weakly, so removeAllFragments can find it without keeping it alive.
            fragments.add(new WeakReference<Fragment>(fragment));
            FragmentTransaction transaction = manager.beginTransaction();
            if (animation) {
                transaction.setCustomAnimations(R.anim.fade_out, 0, R.anim.fade_in, 0);
            }
            transaction.add(contentViewId, fragment, fragmentTag);

            if (backStack) {
                // Back-stack use is rejected with IllegalStateException when the transaction
                // doesn't allow it.
                transaction.addToBackStack(null);
            }

            transaction.commit();
        }
    }

    /**
     * Helper method to remove all fragments.
     * @param manager Fragment Manager.
     */
    public static void removeAllFragments(FragmentManager manager) {

        try {

            if (manager == null) {
                // Throwing null raises NullPointerException, which the catch below only logs.
                throw (null);
            }
            FragmentTransaction transaction = manager.beginTransaction();
            // Retrieve the fragments from the WeakReference list
            // and remove them from the fragment manager.
            for (WeakReference<Fragment> weakRef : fragments) {
                Fragment fragment = weakRef.get();
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }

            // The list is cleared before the commit, so fragments stay untracked even if the
            // commit throws.
            fragments.clear();

            // Commit the changes.
            transaction.commit();

        } catch (Exception e) {

            Log.e("FragmentHelper", e.toString());
        }
    }
}
