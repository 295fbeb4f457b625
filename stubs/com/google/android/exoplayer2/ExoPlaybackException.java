package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's ExoPlaybackException (a renderer that isn't rebuilt here): the error that a player reports to its listeners.
 */
public class ExoPlaybackException extends Exception {
}
