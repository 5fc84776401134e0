/*
 * Read handle for a DiskEntry; close takes effect only once and lowers the entry's snapshot count
 * while holding the cache lock.
 */
package app.diskcache;

import java.io.Closeable;

public final class DiskSnapshot implements Closeable {
    public final DiskCache cache;
    public final DiskEntry entry;
    public boolean closed;

    public DiskSnapshot(DiskCache cache, DiskEntry entry) {
        this.cache = cache;
        this.entry = entry;
    }

    @Override
    public final void close() {
        if (!this.closed) {
            this.closed = true;
            var cache = this.cache;

            synchronized (cache) {
                var entry = this.entry;
                boolean released = --entry.snapshotCount == 0;
                // A zombie entry is removed only when its last open snapshot closes.
                if (released && entry.zombie) {
                    cache.removeEntry(entry);
                }
            }
        }
    }
}
