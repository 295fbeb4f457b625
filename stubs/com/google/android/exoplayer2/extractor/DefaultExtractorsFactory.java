package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer's DefaultExtractorsFactory (a renderer that isn't rebuilt here): the player stand-in decodes no media.
 */
public class DefaultExtractorsFactory {
}
