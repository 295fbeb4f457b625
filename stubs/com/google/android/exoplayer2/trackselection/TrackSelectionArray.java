package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer's TrackSelectionArray (a renderer that isn't rebuilt here): the player stand-in reports no track selections.
 */
public class TrackSelectionArray {
}
