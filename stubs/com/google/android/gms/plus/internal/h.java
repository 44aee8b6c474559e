// Stand-in for the Google+ client's session settings.
package com.google.android.gms.plus.internal;

public class h {
    /**
     * Every argument is dropped and nothing is stored.
     */
    public h(String accountName, String[] scopes, String[] visibleActions, String[] requiredFeatures,
             String packageName, String callingPackageName, String applicationName, PlusCommonExtras extras) {
    }
}
