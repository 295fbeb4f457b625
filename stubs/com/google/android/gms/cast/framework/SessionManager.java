package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's SessionManager: with no Cast device around, no session starts,
 * so its listeners are never called.
 */
public class SessionManager {

    public <T extends CastSession> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    }

    public <T extends CastSession> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    }

    public CastSession getCurrentCastSession() {
        return null;
    }
}
