/*
 * Combines several unrelated interfaces in one class, and the kind passed at construction picks
 * how zza behaves. It hands out a cached thread pool whose thread-name pattern is "grpc-okhttp-%d"
 * and shuts that pool down on request. Module-version queries go to DynamiteModule, and
 * openSession starts a scan through ScanResultBus. The companion converts hex or UTF-8 strings
 * into ByteString.
 */
package app.transport

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.internal.mlkit_vision_text_common.zzu
import com.google.android.gms.internal.mlkit_vision_text_common.zzuz

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.coroutines.CoroutineContext
import com.google.android.gms.dynamite.DynamiteModule
import io.grpc.internal.SharedResourceHolder

import io.grpc.internal.GrpcUtil
import pd.ThreadHooks

import app.util.ValueConverter

import com.google.mlkit.vision.text.Text.TextBlock

import app.scan.ScanRequest
import app.scan.ScanResultBus
import app.scan.UiThreadRunnable

import okio.ByteString
import wf.HexDigit
import kotlinx.coroutines.CompletableDeferred

class GrpcExecutorFactory(private val kind: Int) :
    DynamiteModule.VersionPolicy.IVersions,
    SharedResourceHolder.Resource<Any>,
    CoroutineContext.Key<CoroutineContext.Element>,
    ThreadHooks,
    ValueConverter,
    zzu {

  /**
   * A cached pool creates threads as tasks arrive and reuses idle ones, so it has no fixed size.
   */
  override fun create(): Any =
      Executors.newCachedThreadPool(GrpcUtil.getThreadFactory("grpc-okhttp-%d", true))

  /**
   * A null or non-ExecutorService argument fails the cast; shutdown lets queued tasks finish but
   * refuses new ones.
   */
  override fun close(executor: Any?) {
    (executor as ExecutorService).shutdown()
  }

  /** Registers a pending entry under a fresh id and runs the scan with both UI callbacks. */
  suspend fun openSession(ui: FragmentActivity): Result<Any?> {
    val id = ScanResultBus.nextId.incrementAndGet()
    val pending = CompletableDeferred<Result<app.scan.ZebraRawPayload>>()
    ScanResultBus.pendingScans[id] = pending
    val sub = ScanRequest(id, pending)
    // The two UiThreadRunnable callbacks get the same ui and request and differ only in their last
    // argument, 0 or 1.
    return ScanResultBus.runScoped(
        sub,
        UiThreadRunnable(ui, sub, 0),
        UiThreadRunnable(ui, sub, 1),
    )
  }

  // Kind 7 wraps the raw value; every other kind reads the wrapped string back out.
  override fun zza(pool: Any?): Any? =
      when (kind) {
        // Any other kind turns a null wrapped value into an empty string, and a wrapped value that
        // is not a String makes the cast throw.
        7 -> TextBlock(pool as zzuz)
        else -> (pool as TextBlock).text as String? ?: ""
      }

  override fun zzb(context: Context, name: String, requiresMinVersion: Boolean): Int =
      DynamiteModule.zza(context, name, requiresMinVersion)

  override fun zza(context: Context, name: String): Int =
      DynamiteModule.getLocalVersion(context, name)

  /**
   * Both hooks do nothing in this class.
   */
  override fun onRelease() {}

  override fun onEvent(what: Int, ctx: Any?) {}

  companion object {
    @JvmField var instance: GrpcExecutorFactory? = null

    @JvmStatic
    fun decodeHex(s: String): ByteString {
      // Each byte needs two characters, so an odd length such as "abc" throws
      // IllegalArgumentException.
      require(s.length % 2 == 0) { "Unexpected hex string: $s" }
      val result = ByteArray(s.length / 2)
      var i = 0
      while (i < result.size) {
        val d1 = HexDigit.decodeHexDigit(s[i * 2])
        val d2 = HexDigit.decodeHexDigit(s[i * 2 + 1])
        // The first digit is the high nibble: digits decoding to 10 and 3 give 10 shl 4 or 3 =
        // 163, stored as the byte -93.
        result[i] = (d1 shl 4 or d2).toByte()
        i++
      }
      return ByteString(result)
    }

    @JvmStatic
    fun toByteString(s: String): ByteString {
      val bytes = s.toByteArray(Charsets.UTF_8)
      // Keeps the source string in utf8 alongside its encoded bytes.
      return ByteString(bytes).apply { utf8 = s }
    }
  }
}
