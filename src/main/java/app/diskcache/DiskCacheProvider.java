/*
 * Builds a DiskCache from a size limit, file system, path and dispatcher, and keeps the same
 * FileSystem available beside it.
 */
package app.diskcache;

import app.dispatch.CoroutineDispatcher;
import app.io.FileSystem;
import app.io.Path;

public final class DiskCacheProvider {
    public final DiskCache cache;
    public final FileSystem fileSystem;

    public DiskCacheProvider(long maxSize, FileSystem fileSystem, Path path, CoroutineDispatcher dispatcher) {
        this.fileSystem = fileSystem;
        this.cache = new DiskCache(maxSize, fileSystem, path, dispatcher);
    }
}
