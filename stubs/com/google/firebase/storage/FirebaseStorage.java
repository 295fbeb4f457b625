package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage (a server that can't be had here): each bucket is a folder on
 * this machine, under the temporary directory.
 */
public class FirebaseStorage {

    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(new File(System.getProperty("java.io.tmpdir"),
                "firebase-storage/" + url.replaceFirst("^gs://", "")));
    }

    public StorageReference getReference() {
        return new StorageReference(bucket);
    }
}
