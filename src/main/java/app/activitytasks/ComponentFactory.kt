/*
 * Factory function that builds image caches: kind 0 gives a memory cache, and any other kind gives
 * a disk cache. The disk cache lives in a cache directory under the app's files dir, is sized in
 * bytes and runs on the system file store and IO dispatcher.
 */
package app.activitytasks

import android.content.Context
import android.os.StatFs

import coil.disk.DiskCache
import coil.memory.MemoryCache

import com.oblelin.datafleepos.RetailPosApp

import java.io.File

import kotlinx.coroutines.Dispatchers

import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath

/** Builds the image memory cache when [kind] is 0 and the image disk cache otherwise. */
class ComponentFactory(app: RetailPosApp, kind: Int) : () -> Any? {
    @JvmField
    val kind: Int = kind

    @JvmField
    val app: RetailPosApp = app

    override fun invoke(): Any? {
        val context: Context = app
        when (kind) {
            0 -> {
                val builder = MemoryCache.Builder(context)
                // The memory limit is given as the fraction 0.15 rather than as a byte count.
                builder.maxSizePercent(0.15)
                return builder.build()
            }
            else -> {
                val fileSystem: FileSystem = FileSystem.SYSTEM
                val ioDispatcher = Dispatchers.IO
                val filesDir: File = context.filesDir
                val cacheDir = File(filesDir, "image_cache")
                val directory: Path = cacheDir.toOkioPath()
                var maxSize: Long
                if (0.0 > 0.0) {
                    // 10485760 bytes is 10 MiB, the floor that is kept if StatFs throws.
                    maxSize = 10485760L
                    try {
                        val directoryFile = directory.toFile()
                        directoryFile.mkdir()
                        val absolutePath = directoryFile.absolutePath
                        val stats = StatFs(absolutePath)
                        // The block count times the block size is scaled by the fraction and
                        // clamped to between 10 MiB and 262144000 bytes, or 250 MiB.
                        maxSize = (0.0 * stats.blockCountLong * stats.blockSizeLong).toLong()
                            .coerceIn(10485760L, 262144000L)
                    } catch (e: Exception) {
                        // keep the minimum size when the free space can't be read
                    }
                } else {
                    // This fixed size, 262144000 bytes or 250 MiB, is used whenever the fraction
                    // in the condition is not above zero, as with 0.0 here.
                    maxSize = 262144000L
                }
                return DiskCache.Builder()
                    .directory(directory)
                    .fileSystem(fileSystem)
                    .maxSizeBytes(maxSize)
                    .cleanupDispatcher(ioDispatcher)
                    .build()
            }
        }
    }
}
