// Stand-in for the Play Services client settings: the account name and the scopes.
package com.google.android.gms.internal;

public final class jg {
    private final String accountName;
    private final String[] scopes;

    public jg(String accountName, String[] scopes) {
        this.accountName = accountName;
        this.scopes = scopes;
    }

    public String a() {
        return accountName;
    }

    public String[] c() {
        return scopes;
    }
}
