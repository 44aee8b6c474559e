// Stand-in for the Play Services connection callbacks.
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface h {
    /** connected */
    void a(Bundle connectionHint);

    /** connection suspended */
    void a(int cause);
}
