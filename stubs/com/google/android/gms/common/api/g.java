// Stand-in for the Play Services client builder: collects the APIs, scopes and callbacks that
// common.api.f connects with.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class g {
    private final Context context;
    private final List<a> apis = new ArrayList<>();
    private final List<String> scopes = new ArrayList<>();
    private h callbacks;
    private i failedListener;

    public g(Context context) {
        this.context = context;
    }

    public g a(a api) {
        apis.add(api);
        return this;
    }

    public g a(String scope) {
        scopes.add(scope);
        return this;
    }

    public g a(h connectionCallbacks) {
        callbacks = connectionCallbacks;
        return this;
    }

    public g a(i listener) {
        failedListener = listener;
        return this;
    }

    /** build */
    public f b() {
        // With no API added this builds a client that connects nothing, whereas Play Services'
        // builder rejects that case with an exception.
        return new f(context, apis, scopes.toArray(new String[0]), callbacks, failedListener);
    }
}
