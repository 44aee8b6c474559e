/*
 * Robolectric tests that drive the calculator activity through the base class's launch and press
 * helpers and check the work around the keypad. They cover the options screen and its links, theme
 * and number-format changes taking effect on resume, and the update dialog fed by a local HTTP
 * version server. They also cover the share prompts, ads once the trial is over, and analytics
 * hits. Ad requests and hits are read back from ShadowLog, because the Play Services classes here
 * only log them. Tests that launch more than once call resetStatics, and ShadowDialog.reset where
 * dialogs are checked, before each further launch, since getLatestDialog would otherwise still
 * return an earlier launch's dialog.
 */
package com.zalvetor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hodorcalculator.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the screens around the keypad: preferences, themes, update check, prompts, ads,
 * analytics.
 */
public class ScreenJobsTest extends CalcTestBase {
    /**
     * Opens the options screen from the keypad, follows its contact, translation and remove-ads
     * entries, then checks that a theme chosen there restarts the calculator;
     * getNextStartedActivityForResult shows that the options screen is started for a result.
     */
    @Test
    public void preferences() throws Exception {
        launch();
        press(R.id.buttonOptions);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CalcPreferencesActivity.class.getName(), open.getComponent().getClassName());
        // the trial check stays in force: this launcher is never in its trial
        assertFalse(open.getBooleanExtra("GracePeriod", true));

        // The options activity is built from the very intent the calculator sent, so it sees the
        // same extras.
        CalcPreferencesActivity screen = Robolectric.buildActivity(CalcPreferencesActivity.class, open).setup().get();
        ListPreference contact = (ListPreference) screen.findPreference("contactus");
        // Calling the change listener directly with Web has the same effect as choosing that list
        // entry, without any list UI.
        contact.getOnPreferenceChangeListener().onPreferenceChange(contact, "Web");
        assertEquals("http://www.app-site.example/contact.php", shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals("http://www.getlocalization.com/sampleproject", screen.findPreference("helpTranslate").getIntent().getDataString());
        Preference removeAds = screen.findPreference("removeAds");
        removeAds.getOnPreferenceClickListener().onPreferenceClick(removeAds);
        assertEquals("market://details?id=com.zalvetor", shadowOf(screen).getNextStartedActivity().getDataString());

        // a changed theme restarts the calculator on return
        prefs().edit().putString("theme", "Night").commit();
        // Pause then resume is the return from the options screen; the activity then finishes
        // itself and starts KingCalcActivity anew.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        assertEquals(KingCalcActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Launches every theme in portrait and landscape, ten launches in all, and checks the keypad's
     * widget types and the sum 7 + 1 = 8 in each.
     */
    @Test
    public void themes() throws Exception {
        for (String qualifiers : new String[]{"port", "land"}) {
            // The leading + adds the orientation to the current qualifiers rather than replacing
            // them all.
            RuntimeEnvironment.setQualifiers("+" + qualifiers);
            for (String theme : new String[]{"Watermelon", "Sky", "Ice", "Night", "Classic"}) {
                resetStatics();
                prefs().edit().putString("theme", theme).commit();
                launch();
                boolean classic = theme.equals("Classic");
                View seven = activity.findViewById(R.id.button7);
                // Only Classic uses plain Buttons; every other theme uses ImageButtons and a
                // HodorDisplayEditor display, and the theme name labels any failure.
                assertEquals(theme, classic, seven instanceof Button);
                assertEquals(theme, !classic, seven instanceof ImageButton);
                assertEquals(theme, !classic, activity.display instanceof HodorDisplayEditor);
                // The shift key exists only in the landscape layout.
                assertEquals(theme, qualifiers.equals("land"), activity.findViewById(R.id.buttonShift) != null);
                press(R.id.button7, R.id.buttonPlus, R.id.button1, R.id.buttonEquals);
                assertEquals(theme, "8", shown());
                // The activity is destroyed so that the next pass builds a new one under the new
                // qualifiers and theme.
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * The dot key shows the decimal separator: a dot by default, and a comma once the format
     * 1.234.567,89 (dot grouping, comma decimals) is chosen.
     */
    @Test
    public void numberFormat() throws Exception {
        launch();
        assertEquals(".", ((TextView) activity.findViewById(R.id.buttonDot)).getText().toString());
        prefs().edit().putString("numberFormat", "1.234.567,89").commit();
        // Pause and resume alone make the activity pick up the new format, without a relaunch.
        controller.pause().resume();
        assertEquals(",", ((TextView) activity.findViewById(R.id.buttonDot)).getText().toString());
        assertEquals(".", activity.display.groupingSeparator);
        assertEquals(",", activity.display.decimalSeparator);

        // a fresh start reads the separators of the chosen language, not the device's
        controller.pause().stop().destroy();
        resetStatics();
        // Auto with locale de: German writes decimals with a comma and groups digits with a dot,
        // so the keypad and display follow the chosen language.
        prefs().edit().putString("numberFormat", "Auto").putString("locale", "de").commit();
        launch();
        assertEquals(",", ((TextView) activity.findViewById(R.id.buttonDot)).getText().toString());
        assertEquals(".", activity.display.groupingSeparator);
    }

    /** Starts the calculator with its update check pointed at a local version server. */
    void launchWithVersionServer(String record) throws Exception {
        // Clears the stored time of the last check, so each launch starts with none on record.
        prefs().edit().remove("timeOfLastVersionCheck").commit();
        // AsyncTask background work then runs at once on the calling thread, so the version fetch
        // has finished when idle() delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port, which is read back from getAddress(); a null
        // record means no server at all.
        HttpServer server = record == null ? null : versionserver.VersionServer.start(0, record);
        // versionUrl is set between create and start, so the later lifecycle steps use the local
        // address.
        build().create();
        // Without a server the URL names port 9 on the loopback address; the null case in
        // updateCheck expects that fetch to show no dialog.
        activity.versionUrl = "http://127.0.0.1:" + (server == null ? 9 : server.getAddress().getPort()) + "/version";
        controller.start().postCreate(null).resume().visible();
        idle();
        if (server != null) {
            // Stopped only after idle(), so the server stays up until the fetch and its result are
            // done.
            server.stop(0);
        }
    }

    /**
     * Records read code;address. Code 2 or 3 offers the update at the given address, and 7 with no
     * address offers it at the dialog's default address. Code 1 (the installed version), a
     * non-numeric record or no server show nothing.
     */
    @Test
    public void updateCheck() throws Exception {
        launchWithVersionServer("2;market://details?id=com.hodorcalculator");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.UPDATE_TEXT), shadowOf(dialog).getMessage());
        // The positive button opens the address from the record as the next started activity.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.hodorcalculator", shadowOf(activity).getNextStartedActivity().getDataString());

        // "No thanks" only closes the dialog
        resetStatics();
        launchWithVersionServer("3;market://details?id=com.hodorcalculator");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a newer code alone offers the update at the dialog's own address
        ShadowDialog.reset();
        resetStatics();
        launchWithVersionServer("7");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.zalvetor", shadowOf(activity).getNextStartedActivity().getDataString());

        // an installed version, a bad record or no server: nothing shown
        for (String record : new String[]{"1;market://x", "abc", null}) {
            ShadowDialog.reset();
            resetStatics();
            launchWithVersionServer(record);
            // The record labels the failure; getLatestDialog can be null here only because
            // ShadowDialog was reset just before.
            assertNull(record, ShadowDialog.getLatestDialog());
        }
    }

    /**
     * Each ask method returns whether its prompt was shown, and a prompt appears only once its
     * target app's package is installed.
     */
    @Test
    public void prompts() throws Exception {
        launch();
        // a prompt is skipped when its target app is missing
        assertFalse(activity.askFacebook());
        assertFalse(activity.askTwitter());
        assertFalse(activity.askGooglePlus());

        // Registering the package with the shadow package manager is enough for the Facebook
        // prompt to appear.
        shadowOf(activity.getPackageManager()).installPackage(installed("com.facebook.katana"));
        assertTrue(activity.askFacebook());
        assertEquals(View.VISIBLE, activity.askLayout.getVisibility());
        assertEquals(text(R.string.FACEBOOK_SHARE_MSG), activity.messageBox.getText().toString());
        activity.msgButton.performClick();
        // The message button starts a chooser; the share intent itself is its EXTRA_INTENT,
        // addressed to the Facebook package.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        // Answering the prompt stores that it was answered and hides the prompt.
        assertTrue(prefs().getBoolean("share on facebook", false));
        assertEquals(View.GONE, activity.askLayout.getVisibility());

        shadowOf(activity.getPackageManager()).installPackage(installed("com.google.android.gms"));
        assertTrue(activity.askGooglePlus());
        // The +1 button opens the app's store page for a result and sets the google plus flag.
        activity.findViewById(R.id.plus_one_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.zalvetor",
                shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
        assertTrue(prefs().getBoolean("google plus", false));
    }

    /**
     * Builds a PackageInfo whose own package name and whose applicationInfo's package name are
     * both the given name, ready for installPackage.
     */
    static android.content.pm.PackageInfo installed(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /**
     * For this launcher the trial has ended, so the AdView logs a request and is shown, and the
     * first-time-out-of-grace flag is written as false (its read default is true). Both premium
     * dialog buttons are then checked against the analytics log and the store link.
     */
    @Test
    public void adsAfterTrial() throws Exception {
        launch();
        assertFalse(activity.isTrialValid());
        assertTrue(ShadowLog.getLogsForTag("AdView").size() > 0);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertFalse(prefs().getBoolean("first time out of grace", true));

        // the premium dialog, as CalcActivity.showAdDialog opens it
        new AdDialogFragment().show(activity.getFragmentManager(), "adf");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(lastHit().contains("action=No"));
        // Shown a second time because the first button press closed the dialog.
        new AdDialogFragment().show(activity.getFragmentManager(), "adf");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(lastHit().contains("action=Yes"));
        assertEquals("market://details?id=com.example.app.premium", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Returns the message of the newest Analytics log entry; it fails with an index error if there
     * is none.
     */
    static String lastHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
        return hits.get(hits.size() - 1).msg;
    }

    /**
     * Checks the screen and event hits sent on launch and by askTranslate. It then checks that an
     * uncaught exception is reported by its root cause and still handed to the handler that was
     * installed before launch.
     */
    @Test
    public void analytics() throws Exception {
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before launch so that the app's reporter wraps it as the previous handler;
        // handedOn collects whatever is passed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            launch();
            activity.askTranslate();
            StringBuilder hits = new StringBuilder();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
                hits.append(item.msg).append('\n');
            }
            assertTrue(hits.toString(), hits.toString().contains("screen=Simple Portrait"));
            assertTrue(hits.toString(), hits.toString().contains("action=translation, category=Ask For"));

            IllegalStateException crash = new IllegalStateException("boom");
            // The wrapper makes the reporter dig out the root cause: the description names
            // IllegalStateException and the frame in this method where crash was created, not the
            // RuntimeException.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException(crash));
            assertTrue(lastHit(), lastHit().contains("description=IllegalStateException (@com.zalvetor.ScreenJobsTest:analytics:"));
            // Exactly one pass-on shows that the report does not stop the crash from reaching the
            // earlier handler.
            assertEquals(1, handedOn.size());
        } finally {
            // Restored whatever happens, so later tests do not run with the recording handler or
            // the app's reporter.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
