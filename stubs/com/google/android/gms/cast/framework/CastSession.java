package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's CastSession. With no Cast device around, none is ever made.
 */
public class CastSession {
}
