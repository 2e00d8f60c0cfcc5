/*
 * Takes a Context but keeps nothing; the class has no other members.
 */
package com.games.tecdroid.mspaintclassic;

import android.content.Context;

// The canvas page's "Android" object; the page calls no method on it
public class WebAppInterface {

    public WebAppInterface(Context context) {
    }
}
