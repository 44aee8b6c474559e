// Stand-in for the Google+ API entry: the API (built by plus.e) and its login scope.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.a;

public final class d {
    public static final a c = new a(new e());
    public static final String e = "https://www.googleapis.com/auth/plus.login";
}
