// Stand-in for the Play Services API client: connecting builds each API's client through its
// builder and connects it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.jg;

import java.util.ArrayList;
import java.util.List;

public final class f {
    private final Context context;
    private final List<a> apis;
    private final String[] scopes;
    private final h callbacks;
    private final i failedListener;
    private final List<b> clients = new ArrayList<>();

    f(Context context, List<a> apis, String[] scopes, h callbacks, i failedListener) {
        this.context = context;
        this.apis = apis;
        this.scopes = scopes;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** connect */
    public void a() {
        if (!clients.isEmpty()) {
            return;
        }
        for (a api : apis) {
            // This stub always passes a null account name and the main looper, unlike Play
            // Services, where the client builder can set both.
            b client = api.builder.a(context, Looper.getMainLooper(), new jg(null, scopes), null, callbacks, failedListener);
            clients.add(client);
            client.a();
        }
    }

    /** disconnect */
    public void b() {
        for (b client : clients) {
            client.b();
        }
        clients.clear();
    }

    /** connected */
    public boolean c() {
        for (b client : clients) {
            if (!client.c()) {
                return false;
            }
        }
        return !clients.isEmpty();
    }
}
