// Stand-in for a Play Services API: the builder of its client.
package com.google.android.gms.common.api;

public final class a {
    final c builder;

    public a(c builder) {
        this.builder = builder;
    }
}
