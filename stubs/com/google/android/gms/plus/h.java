// Stand-in for the +1 button's click callback, handed the intent to start.
package com.google.android.gms.plus;

import android.content.Intent;

public interface h {
    void a(Intent intent);
}
