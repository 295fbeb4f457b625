package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer's TrackGroupArray (a renderer that isn't rebuilt here): the player stand-in reports no tracks.
 */
public class TrackGroupArray {
}
