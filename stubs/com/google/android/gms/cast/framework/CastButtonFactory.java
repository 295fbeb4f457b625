package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

/**
 * Stand-in for the Cast framework's CastButtonFactory: with no Cast device around, the button has
 * no routes to offer and stays as it is.
 */
public class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
