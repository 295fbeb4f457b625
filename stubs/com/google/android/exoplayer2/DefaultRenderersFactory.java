package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayer's DefaultRenderersFactory (a renderer that isn't rebuilt here): the
 * player stand-in renders nothing.
 */
public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
