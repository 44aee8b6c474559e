// Stand-in for a Play Services marker annotation.
package com.google.android.gms.internal;

public @interface hv {
}
