package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's CastStateListener (see CastContext).
 */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}
