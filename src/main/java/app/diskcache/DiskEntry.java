/*
 * Tracks one cache key: two clean files with two matching .tmp dirty files, their lengths, the
 * current editor and the count of open snapshots. snapshot hands out a DiskSnapshot only when the
 * entry is readable, not being edited and not a zombie, and it drops the entry from the cache if
 * any clean file has vanished.
 */
package app.diskcache;

import app.io.Path;
import app.receivers.DiskEditor;

import java.io.IOException;
import java.util.ArrayList;

public final class DiskEntry {

    public final DiskCache cache;
    public final String key;
    public final long[] lengths;
    public final ArrayList cleanFiles;
    public final ArrayList dirtyFiles;
    public boolean readable;
    public boolean zombie;
    public DiskEditor currentEditor;
    public int snapshotCount;

    public DiskEntry(DiskCache cache, String key) {
        this.cache = cache;
        this.key = key;
        this.lengths = new long[2];
        this.cleanFiles = new ArrayList(2);
        this.dirtyFiles = new ArrayList(2);
        // For key "abc" the loop resolves "abc.0", "abc.0.tmp", "abc.1" and "abc.1.tmp"; setLength
        // trims the text back to "abc." after each index.
        var stringBuilder = new StringBuilder(key);
        stringBuilder.append('.');
        var length = stringBuilder.length();

        for (int i = 0; i < 2; ++i) {
            stringBuilder.append(i);
            this.cleanFiles.add(this.cache.fileSystem.resolve(stringBuilder.toString()));
            stringBuilder.append(".tmp");
            this.dirtyFiles.add(this.cache.fileSystem.resolve(stringBuilder.toString()));
            stringBuilder.setLength(length);
        }

    }

    public final DiskSnapshot snapshot() {
        var diskCache = this.cache;
        if (!this.readable || this.currentEditor != null || this.zombie) {
            return null;
        }

        var cleanFile = this.cleanFiles;

        for (Object file : cleanFile) {
            Path path = (Path) file;

            // A single missing clean file makes the whole entry unusable, so the entry is removed
            // and no snapshot is returned.
            if (!diskCache.fileSystemChecker.exists(path)) {
                try {
                    // keeps the checked IOException catch legal
                    if (false) {
                        throw (IOException) null;
                    }
                    diskCache.removeEntry(DiskEntry.this);
                } catch (IOException ignored) {
                }
                return null;
            }
        }

        // Each open snapshot is counted here, and DiskSnapshot.close decrements the count.
        ++this.snapshotCount;
        return new DiskSnapshot(this.cache, DiskEntry.this);
    }
}
