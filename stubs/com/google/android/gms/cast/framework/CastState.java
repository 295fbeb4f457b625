package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's CastState constants.
 */
public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
}
