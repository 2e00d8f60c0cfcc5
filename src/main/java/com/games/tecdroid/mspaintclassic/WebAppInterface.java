package com.games.tecdroid.mspaintclassic;

import android.content.Context;

// The canvas page's "Android" object
public class WebAppInterface {

    private Context mContext;

    public WebAppInterface(Context context) {
        mContext = context;
    }
}
