// Stand-in for the Play Services ad request.
package com.google.android.gms.ads;

public final class b_2 {
}
