package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's PlaybackParameters (a renderer that isn't rebuilt here): the player stand-in always plays at normal speed.
 */
public class PlaybackParameters {
}
