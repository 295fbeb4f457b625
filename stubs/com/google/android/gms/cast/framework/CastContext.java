package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Stand-in for the Cast framework's CastContext (a device that isn't here): a listener is told at
 * once that no Cast device is around, and there is never a session.
 */
public class CastContext {

    private static final CastContext instance = new CastContext();
    private final SessionManager sessionManager = new SessionManager();

    public static CastContext getSharedInstance(Context context) {
        return instance;
    }

    public void addCastStateListener(CastStateListener listener) {
        listener.onCastStateChanged(CastState.NO_DEVICES_AVAILABLE);
    }

    public void removeCastStateListener(CastStateListener listener) {
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
