package com.lanravel.voxwebmusic;

/**
 * Manifest constants set by the manifest merger.
 */
public final class Manifest {

  /** Permissions declared by the application */
  public static final class permission {

    /** The application's C2D_MESSAGE permission */
    public static final String C2D_MESSAGE = "com.lanravel.voxwebmusic.permission.C2D_MESSAGE";

    /** The application's MEDIA_CONTENT_CONTROL permission */
    public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
  }
}
