// Stand-in for androidx.fragment's Fragment: Maven Central serves androidx.fragment only as an .aar
// with a chain of further .aar dependencies, so the platform Fragment is used as the base instead.
package androidx.fragment.app;

import android.app.Activity;

/**
 * Every member the callers use (getArguments, getContext, requestPermissions, onActivityResult, …)
 * is inherited from {@link android.app.Fragment}; host it with {@code Activity.getFragmentManager()}.
 */
public class Fragment extends android.app.Fragment {

    /**
     * The Activity this fragment is attached to, or null when it is not attached (the callers'
     * name for {@link #getActivity()}).
     */
    public Activity getLifecycleActivity() {
        return getActivity();
    }
}
