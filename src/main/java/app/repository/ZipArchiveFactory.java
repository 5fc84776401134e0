/*
 * Wraps a ZipInputStream and an entry name in a new LimitedZipEntryStream, which also receives
 * this factory.
 */
package app.repository;

import java.util.zip.ZipInputStream;

public final class ZipArchiveFactory {
    public long sequence;

    public final LimitedZipEntryStream openEntry(ZipInputStream zipStream, String entryName) {
        return new LimitedZipEntryStream(zipStream, entryName, this);
    }
}
