// Stand-in for the Play Services ad request builder.
package com.google.android.gms.ads;

public final class d_2 {
    public b_2 a() {
        return new b_2();
    }
}
