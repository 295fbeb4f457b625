package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's Timeline (a renderer that isn't rebuilt here): the player stand-in reports no timeline.
 */
public class Timeline {
}
