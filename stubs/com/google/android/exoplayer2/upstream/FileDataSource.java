/*
 * Has no read method, and open returns the whole file's length, whereas ExoPlayer's returns the
 * bytes left from the spec's position.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for ExoPlayer's FileDataSource: open really opens the local file, and fails with
 * FileDataSourceException when it can't; close closes it.
 */
public class FileDataSource implements DataSource {

    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private Uri uri;
    private RandomAccessFile file;

    public long open(DataSpec dataSpec) throws FileDataSourceException {
        try {
            uri = dataSpec.uri;
            file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
            return file.length();
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    public void close() throws FileDataSourceException {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        } finally {
            file = null;
            uri = null;
        }
    }

    public Uri getUri() {
        return uri;
    }
}
