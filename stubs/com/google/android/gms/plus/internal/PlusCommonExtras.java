// Stand-in for the Google+ client's extra settings.
package com.google.android.gms.plus.internal;

public class PlusCommonExtras {
}
