// Stand-in for the Play Services connection result, handed to a failed-connection listener.
package com.google.android.gms.common;

public class a {
}
