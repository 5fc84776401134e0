/*
 * OUT OF THE BUILD (README names it): FragmentAction's kind 0 (with its constructor; PosFragment.showCartPanel) and its foreground
 * branch (any kind above 2), moved
 * verbatim out of app/pos/ui/FragmentAction.kt. It is WorkManager's own "move a WorkSpec to the
 * foreground" body merged in by R8 (u3/k3/l3/s3/t3 internals), and no file builds that kind.
 */
package app.pos.ui

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.work.impl.foreground.SystemForegroundService
import androidx.work.impl.model.WorkSpec
import app.stock.PhotoPurpose
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import java.io.File
import java.io.Serializable
import java.util.UUID
import kotlin.jvm.internal.Ref
import androidx.work.Logger
import androidx.work.ForegroundInfo
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.foreground.SystemForegroundDispatcher
import androidx.work.impl.model.generationalId
import androidx.work.impl.utils.WakeLocks
import androidx.work.impl.utils.WorkForegroundUpdater

// Kind-0 constructor of FragmentAction:
    /**
     * This constructor fixes kind to 0, and its parameters line up with the casts in the
     * cart-panel branch.
     */
    constructor(first: View, second: View, third: PosFragment, fourth: MaterialCardView) {
        kind = 0
        this.first = first
        this.third = third
        this.fourth = fourth
        this.second = second
    }


// Branches of FragmentAction.invoke(), inside `when (kind)`:
        0 -> {
            PosFragment.showCartPanel(first as View, second as View, third as PosFragment, fourth as MaterialCardView)
            Unit
        }
        else -> {
            val updater = first as WorkForegroundUpdater
            val id = second as UUID
            val foregroundInfo = third as ForegroundInfo
            val context = fourth as Context
            val workSpecId = id.toString()
            val spec: WorkSpec? = updater.c.u(workSpecId)
            // Throws when no WorkSpec exists for the id or when its state is finished.
            if (spec == null || spec.state.isFinished) {
                throw IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
            }
            // Moves the enqueued worker to the foreground, then posts its notification
            val processor = updater.b
            synchronized(processor.k) {
                Logger.get().info(Logger.tagWithPrefix("Processor"), "Moving WorkSpec ($workSpecId) to the foreground")
                // When nothing is stored under the id, nothing is moved and no foreground start is
                // issued, but the notify intent below is still sent.
                val wrapper = processor.g.remove(workSpecId) as WorkerWrapper?
                if (wrapper != null) {
                    // The wake lock is created and acquired only when none is held, so later moves
                    // reuse it.
                    if (processor.a == null) {
                        val wakeLock = WakeLocks.newWakeLock(processor.b, "ProcessorForegroundLck")
                        processor.a = wakeLock
                        wakeLock.acquire()
                    }
                    processor.f.put(workSpecId, wrapper)
                    val startIntent = SystemForegroundDispatcher.createStartForegroundIntent(processor.b, wrapper.a.generationalId(), foregroundInfo)
                    // ContextCompat calls startForegroundService on API 26 and above and
                    // startService below that.
                    ContextCompat.startForegroundService(processor.b, startIntent)
                }
            }
            val generationalId = spec.generationalId()
            val notifyIntent = Intent(context, SystemForegroundService::class.java)
            notifyIntent.setAction("ACTION_NOTIFY")
            notifyIntent.putExtra("KEY_NOTIFICATION_ID", foregroundInfo.a)
            notifyIntent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", foregroundInfo.b)
            notifyIntent.putExtra("KEY_NOTIFICATION", foregroundInfo.c)
            notifyIntent.putExtra("KEY_WORKSPEC_ID", generationalId.a)
            notifyIntent.putExtra("KEY_GENERATION", generationalId.b)
            // Sent with plain startService, whether or not the block above started the service.
            context.startService(notifyIntent)
            null
        }
