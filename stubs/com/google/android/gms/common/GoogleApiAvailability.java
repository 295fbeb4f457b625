package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for play-services-base's GoogleApiAvailability, which asks Google's Play Services app
 * on the phone; this host has none. It answers as a phone that has them.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
