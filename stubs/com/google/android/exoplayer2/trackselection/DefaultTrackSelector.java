package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer's DefaultTrackSelector (a renderer that isn't rebuilt here): the player stand-in has no tracks to select.
 */
public class DefaultTrackSelector {
}
