package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's DefaultLoadControl (a renderer that isn't rebuilt here): the player stand-in loads nothing, so it has no settings.
 */
public class DefaultLoadControl {
}
