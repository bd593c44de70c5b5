/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** The stand-in needs no set-up: each ad answers its own load. */
    public static void initialize(Context context) {
    }
}
