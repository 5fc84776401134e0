/*
 * Stand-in for Cloud Storage for Firebase (firebase-storage is not served by any registry): uploads
 * are copied into the app's files directory under firebase-storage/, and a file's download URL is
 * the file:// URI of that copy. Tasks complete through play-services-tasks.
 */
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Context context;
    final File root;

    private FirebaseStorage(Context context) {
        this.context = context;
        this.root = new File(context.getFilesDir(), "firebase-storage");
    }

    /** Needs the default FirebaseApp, as Firebase does: its context gives the files directory. */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
