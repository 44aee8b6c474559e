// Stand-in for the Google+ +1 button: a plain button labelled "+1" whose click hands the callback
// an intent that opens the url.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void a(final String url, final h callback) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over a plain view intent for the url, not a Google+ +1 intent.
                callback.a(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
