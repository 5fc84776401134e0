/* Stand-in for Realtime Database's DatabaseReference (see FirebaseDatabase). */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    static String normalize(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /**
     * No characters of the key are checked. Firebase throws on keys holding '.', '#', '$', '[' or
     * ']'.
     */
    public DatabaseReference child(String pathString) {
        String c = normalize(pathString);
        return new DatabaseReference(database, path.isEmpty() ? c : path + "/" + c);
    }

    public String getKey() {
        if (path.isEmpty()) return null;
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }
}
