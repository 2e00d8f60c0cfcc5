// Stand-in for the ads SDK (no ad service here): a banner that shows the word "Ad"
// once its load finishes, on a later turn of the main looper, as a network load would.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored and nothing is fetched, unlike the real banner, which loads an ad
     * with it.
     */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                setText("Ad");
            }
        });
    }
}
