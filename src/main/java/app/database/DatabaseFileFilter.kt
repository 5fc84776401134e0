/*
 * Picks database files by name prefix while leaving out the SQLite write-ahead log and
 * shared-memory files.
 */
package app.database

import java.io.File
import java.io.FileFilter

/** Accepts files whose names start with [prefix], except the -wal and -shm side files. */
internal class DatabaseFileFilter(val prefix: String) : FileFilter {
    override fun accept(f: File) =
        f.name.startsWith(prefix) && !f.name.endsWith("-wal") && !f.name.endsWith("-shm")
}
