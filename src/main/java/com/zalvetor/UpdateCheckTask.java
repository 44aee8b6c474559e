/*
 * Runs the update check in two steps. doInBackground runs off the UI thread, downloads the text at
 * activity.versionUrl, and turns every failure into a null result. onPostExecute runs on the UI
 * thread; it parses that text, stores the link part in activity.updateUrl, and shows an
 * UpdateDialogFragment when the installed version code is lower than the remote one. Exceptions
 * that escape its parsing steps fall back to activity.maybeAskUser().
 */
package com.zalvetor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

    /**
     * Fetches a version record from activity.versionUrl in the background. On the UI thread it
     * offers an update when the remote version code is newer.
     */
    class UpdateCheckTask extends AsyncTask<String, Void, String>
    {
        UpdateCheckTask(CalcActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected
        String doInBackground(String... params)
        {
            try
            {
                URL updateURL = new URL(activity.versionUrl);
                String versionInfo;
                try {
                    // Looks up the installed version code for the User-Agent header; if the
                    // package cannot be found, the header says "unknown" and the request still
                    // goes ahead.
                    PackageInfo pInfo = activity.context.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    int version = pInfo.versionCode;
                    versionInfo = version + "";
                }
                catch (PackageManager.NameNotFoundException e) {
                    versionInfo = "unknown";
                }
                HttpURLConnection urlConnection = (HttpURLConnection) updateURL.openConnection();
                // The system http.agent value is followed by an app tag and the version, so
                // version 42 ends the header with "Ver: 42".
                urlConnection.addRequestProperty("User-Agent", System.getProperty("http.agent") + " KingCalc Ver: " + versionInfo);
                InputStream inputStream = urlConnection.getInputStream();

                // Read the BufferedReader line by line until the end of
                // the stream
                String remoteVersion = "";
                BufferedReader reader = null;
                try
                {
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        // Lines are joined with no separators, so a body made of the lines "42;"
                        // and "abc" becomes "42;abc".
                        remoteVersion += line;
                    }
                }
                catch (IOException e)
                {
                    // A read error gives null, and onPostExecute returns at once when it receives
                    // null.
                    return null;
                }
                finally
                {
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (final IOException e)
                        {
                            // A return inside finally overrides the return below it, so a failure
                            // while closing discards a body that was fully read and yields null.
                            return null;
                        }
                    }
                }
                return remoteVersion;
            }
            catch (Exception e)
            {
                // Any other failure, such as a malformed URL or a failed connection, also ends in
                // null.
                return null;
            }
        }

        /**
         * The body is read as "<versionCode>;<text>". For example "42;abc" gives newVersion 42 and
         * updateUrl "abc". "42" alone leaves updateUrl null, and the dialog keeps its own URL.
         */
        @Override
        protected
        void onPostExecute(String result)
        {
            try {
                if (result == null || result == "") {
                    return;
                }
                String[] split = result.split(";");
                int newVersion = 0;
                try {
                    // A first field that is not a number ends the check quietly, without calling
                    // maybeAskUser.
                    newVersion = Integer.parseInt(split[0]);
                }
                catch (Exception e) {
                    return;
                }
                if (split.length > 1) {
                    if (split[1] == null) {
                        return;
                    }
                }
                // With only one field the stored updateUrl is reset to null, so a value from an
                // earlier check does not carry over.
                activity.updateUrl = split.length > 1 ? split[1] : null;
                int currentVersion = 0;
                try {
                    PackageInfo pInfo = activity.context.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    currentVersion = pInfo.versionCode;
                }
                catch (PackageManager.NameNotFoundException e) {
                    // If the installed version cannot be read, no dialog is offered.
                    return;
                }
                // The dialog appears only for a strictly newer code while the static
                // CalcActivity.resumed flag is set. For example, installed 41 and remote 42 shows
                // it; remote 41 does not.
                if (currentVersion < newVersion && CalcActivity.resumed) {
                    UpdateDialogFragment updateDialog = new UpdateDialogFragment();
                    if (activity.updateUrl != null) {
                        updateDialog.setMarketUrl(activity.updateUrl);
                    }
                    updateDialog.show(activity.getFragmentManager(), "update");
                }
            } catch (Exception e) {
                // Only exceptions that escape the steps above reach this fallback, such as one
                // thrown while showing the dialog.
                activity.maybeAskUser();
            }
        }

        final CalcActivity activity;
    }
