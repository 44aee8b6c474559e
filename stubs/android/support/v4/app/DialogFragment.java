// Stand-in for the support library's DialogFragment, on the framework's own DialogFragment.
package android.support.v4.app;

import android.app.FragmentManager;

public class DialogFragment extends android.app.DialogFragment {
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
