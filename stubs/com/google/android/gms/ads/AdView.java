// Stand-in for the Play Services ad view: no ad service is asked; a load reports a loaded ad on
// the main thread, and the view shows a plain placeholder band.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 235, 130));
    }

    /** Loads an ad for the request; the listener hears of it later, on the main thread. */
    public void a(b_2 request) {
        Log.i("AdView", "ad requested");
        // No ad service is asked here: the listener's a() is only posted to the main looper,
        // whereas a Play Services AdView fetches an ad over the network first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    /** pause: the stand-in refreshes no ads, so there is nothing to stop */
    public void b() {
    }

    /** resume */
    public void c() {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }
}
