// Stand-in for the ads SDK (no ad service here): called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        // Only logs here; the real call sets up the ads SDK.
        Log.d("ADS", "initialize " + applicationId);
    }
}
