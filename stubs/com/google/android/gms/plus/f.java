// Stand-in for the Google+ API options: the visible activity types.
package com.google.android.gms.plus;

import java.util.HashSet;
import java.util.Set;

public final class f {
    final Set<String> b = new HashSet<>();
}
