// Stand-in for the support library's obfuscated DialogFragment: the framework's lifecycle calls
// are handed on to the short names that HistoryDialog and UpdateDialogFragment override.
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;

public class l extends android.app.DialogFragment {
    @Override
    public void onAttach(Activity activity) {
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    @Override
    public void onStart() {
        s();
    }

    /** attach */
    public void a(Activity activity) {
        super.onAttach(activity);
    }

    /** create */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** create the dialog */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** start */
    public void s() {
        super.onStart();
    }

    /** dismiss */
    public void a() {
        dismiss();
    }

    public Dialog b() {
        return getDialog();
    }

    public Activity i() {
        return getActivity();
    }

    public Resources j() {
        return getResources();
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
