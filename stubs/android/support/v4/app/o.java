// Stand-in for the support library's fragment activity, handing on to the framework's own
// fragments.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class o extends Activity {
    /** The fragment manager that dialogs are shown with. */
    public FragmentManager f() {
        return getFragmentManager();
    }
}
