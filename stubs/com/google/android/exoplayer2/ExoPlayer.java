package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's ExoPlayer interface (see SimpleExoPlayer).
 */
public interface ExoPlayer extends Player {

    interface EventListener extends Player.EventListener {
    }
}
