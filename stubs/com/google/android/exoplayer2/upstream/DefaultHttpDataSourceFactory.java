package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer's DefaultHttpDataSourceFactory. The player stand-in reads no stream, so
 * it never asks for an HTTP data source.
 */
public class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent) {
    }

    @Override
    public DataSource createDataSource() {
        throw new UnsupportedOperationException("O player substituto não lê streams HTTP");
    }
}
