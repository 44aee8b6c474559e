// Stand-in for the Play Services failed-connection listener.
package com.google.android.gms.common.api;

public interface i {
    void a(com.google.android.gms.common.a result);
}
