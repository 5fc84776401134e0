/* Stand-in for Cloud Storage's StorageReference (see FirebaseStorage). */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String c = pathString;
        while (c.startsWith("/")) c = c.substring(1);
        return new StorageReference(storage, path.isEmpty() ? c : path + "/" + c);
    }

    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return new File(storage.root, path);
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        return putFile(uri, null);
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri uri, StorageMetadata metadata) {
        File target = file();
        target.getParentFile().mkdirs();
        try (InputStream in = storage.context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            byte[] buf = new byte[8192];
            long total = 0;
            for (int n; (n = in.read(buf)) > 0; total += n) out.write(buf, 0, n);
            // The snapshot's metadata is the argument as given, or null when none was passed,
            // where Firebase reports the stored object's metadata.
            return Tasks.forResult(new UploadTask.TaskSnapshot(total, metadata));
        } catch (IOException | SecurityException e) {
            return Tasks.forException(new StorageException("Upload failed: " + e.getMessage(), e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(new StorageException("Object does not exist at location.", null));
        return Tasks.forResult(Uri.fromFile(f));
    }
}
