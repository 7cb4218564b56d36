package unnamed;

import android.util.Log;

import androidx.fragment.app.Fragment;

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
    public static void addFragment(m8 manager, Fragment fragment, String fragmentTag, int contentViewId, boolean backStack, boolean animation) {

        // Nothing is added if a fragment with this tag already exists, so repeated calls don't
        // stack duplicates.
        Fragment f = manager.a(fragmentTag);

        if (f == null) {

            // Tracked weakly, so removeAllFragments can find it without keeping it alive.
            fragments.add(new WeakReference<Fragment>(fragment));
            n8 fm = (n8) manager;
            s8 transaction = new f8(fm);
            if (animation) {
                transaction.b_3 = R.anim.fade_out;
                transaction.c = 0;
                transaction.d = R.anim.fade_in;
                transaction.e = 0;
            }
            transaction.a(contentViewId, fragment, fragmentTag, 1);

            if (backStack) {
                // Back-stack use is rejected with IllegalStateException when the transaction
                // doesn't allow it.
                if (!transaction.i) {
                    throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                }
                transaction.h = true;
                transaction.j = null;
            }

            transaction.a();
        }
    }

    /**
     * Helper method to remove all fragments.
     * @param manager Fragment Manager.
     */
    public static void removeAllFragments(m8 manager) {

        try {

            n8 fm = (n8) manager;
            if (fm == null) {
                // Throwing null raises NullPointerException, which the catch below only logs.
                throw (null);
            }
            s8 transaction = new f8(fm);
            // Retrieve the fragments from the WeakReference list
            // and remove them from the fragment manager.
            for (WeakReference<Fragment> weakRef : fragments) {
                Fragment fragment = weakRef.get();
                if (fragment != null) {
                    transaction.b(fragment);
                }
            }

            // The list is cleared before the commit, so fragments stay untracked even if the
            // commit throws.
            fragments.clear();

            // Commit the changes.
            transaction.a();

        } catch (Exception e) {

            Log.e("FragmentHelper", e.toString());
        }
    }
}
