package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer's DataSource: where a media source reads its bytes from.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }
}
