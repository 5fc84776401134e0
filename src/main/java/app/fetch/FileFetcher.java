/*
 * Describes a local file as a disk-backed source. The File becomes a path on the system file
 * store, and its extension picks the mime type.
 */
package app.fetch;

import android.webkit.MimeTypeMap;

import app.io.FilePath;
import app.io.FileStore;
import app.io.FileStores;
import app.session.IconSource;
import app.session.PathSource;
import app.util.FileHelpers;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.io.FilesKt;

public final class FileFetcher implements Fetcher {
    public final File file;

    public FileFetcher(File file) {
        this.file = file;
    }

    @Override
    public final Object fetch(Continuation continuation) {
        String separator = FilePath.SEPARATOR;
        File file = this.file;
        FilePath path = FileHelpers.toPath(file);
        FileStore fileStore = FileStores.SYSTEM;
        PathSource pathSource = new PathSource(path, fileStore, null, null);
        // For "icons/logo.png" the extension is "png", which gives "image/png"; an extension the
        // map does not know gives null.
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilesKt.getExtension(file));
        IconSource source = IconSource.DISK;
        // DISK marks the result as read from storage, unlike the MEMORY results of
        // DrawableFetcher.
        return new SourceResult(pathSource, mimeTypeFromExtension, source);
    }
}
