// Stand-in for a Play Services API client, as common.api.f connects it.
package com.google.android.gms.common.api;

public interface b {
    /** connect */
    void a();

    /** disconnect */
    void b();

    /** connected */
    boolean c();
}
