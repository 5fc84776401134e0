/*
 * OUT OF THE BUILD (README names it): the opcodes of DispatchRunnable that no file of the app posts.
 * Most are the libraries' own merged lambdas (Crashlytics, Firestore client and async queue, the
 * fragment manager's transitions, emoji loading, WorkManager); the rest served screens that now run
 * these steps themselves (spotlight tour, database key rotation). Kept as they stood.
 */
package app.auth
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.e_2
import androidx.fragment.app.k2_2
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.p_2
import androidx.fragment.app.y1_2
import app.alerts.OrderNotifier
import app.mapping.CompareUtil
import app.compat.EventPayload
import app.compat.Listener2
import app.compat.ListenerHost
import app.compat.WorkerTask
import app.core.WorkSpecIds
import app.database.DatabaseKeyManager
import app.database.DatabaseOpened
import app.database.SqlCipherKeys
import app.emoji.EmojiLoaderCallback
import app.emoji.EmojiState
import app.menu.FailureResult
import app.menu.WriteResult
import app.menu.WriteSuccess
import app.model.AlertAction
import app.receivers.BuiltInPrinter
import app.receivers.TablePreferences
import base.TransportComponents
import app.settings.ui.NfcWriteDialogFragment
import app.spotlight.SpotlightRectAnimator
import app.spotlight.SpotlightStep
import app.spotlight.SpotlightTourView
import app.util.DbInsertHelper
import app.work.LoggerFactory
import com.oblelin.pos.R
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.AsyncQueue
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

internal class DispatchRunnableUnbuilt(
    val receiver: Any?,
    val argument: Any?,
    val extra: Any?,
    val opcode: Int
) : Runnable {

    // Runs the block unless aborted, completing the completer with its result or failure.
    constructor(
        aborted: AtomicBoolean,
        completer: CallbackToFutureAdapter.Completer<Any?>,
        block: () -> Any?
    ) : this(aborted, completer, block, 15)

    /**
     * The opcode picks the branch. Any value not matched below falls through to the final Toast
     * branch, which still requires receiver to be an OrderNotifier.
     */
    override fun run() {
        when (opcode) {
            2 -> {
                val container  = receiver       as ViewGroup
                val animatingView = argument    as View
                val fragment   = extra          as e_2
                // The transition on the view is ended first, and only then is the fragment handed
                // on.
                container.endViewTransition(animatingView)
                fragment.c.a_3.c(fragment)
            }
            3 -> {
                val fromBinding  = receiver as k2_2
                val toBinding    = argument as k2_2
                val record       = extra    as p_2
                val fromFragment  = fromBinding.c
                val toFragment    = toBinding.c
                val isPop         = record.o
                val sharedElements = y1_2.a
                // When the record's o flag is set the callback is read from toBinding's fragment,
                // otherwise from fromBinding's. The returned value is not kept.
                if (isPop) toFragment.getEnterTransitionCallback()
                else       fromFragment.getEnterTransitionCallback()
            }
            // The helper sleeps for twenty seconds, so this opcode must be posted to a background
            // thread, never the main thread.
            4 -> applyDerivedKeyInBackground(
                keyManager = receiver as DatabaseKeyManager,
                dbName     = argument as String,
                passphrase = extra    as ByteArray
            )
            // Opcodes 5 to 11 hand the three slots unchanged to static members of the named
            // library classes. The casts fix which types each of these opcodes needs.
            5 -> CrashlyticsCore.i(
                receiver as CrashlyticsCore,
                argument as Throwable,
                extra    as Map<String, String>
            )
            6 -> AsyncEventListener.a(
                receiver as AsyncEventListener<*>,
                argument,
                extra    as FirebaseFirestoreException?
            )
            7 -> FirestoreClient.c(
                receiver as FirestoreClient,
                argument as BundleReader,
                extra    as LoadBundleTask
            )
            8 -> FirestoreClient.e(
                receiver as FirestoreClient,
                argument as List<*>,
                extra    as TaskCompletionSource<*>
            )
            9 -> FirestoreClient.i(
                receiver as FirestoreClient,
                argument as String,
                extra    as TaskCompletionSource<*>
            )
            10 -> AsyncQueue.b(
                receiver as Runnable,
                argument as Array<Throwable?>,
                extra   as Semaphore
            )
            11 -> AsyncQueue.c(
                receiver as Callable<*>,
                argument as Executor,
                extra    as TaskCompletionSource<*>
            )
            // Any failure in the helper, including a missing font provider, is reported to
            // dbHelper, and the pool is shut down.
            13 -> initializeEmoji(
                printer     = receiver as BuiltInPrinter,
                dbHelper    = argument as DbInsertHelper,
                threadPool  = extra    as ThreadPoolExecutor
            )
            14 -> {
                // Opcodes 14 and 15 behave the same; the three-argument constructor builds opcode
                // 15. If aborted is already true when this runs, the block never executes and the
                // completer is left untouched.
                val aborted     = receiver   as AtomicBoolean
                val completer   = argument   as CallbackToFutureAdapter.Completer<Any?>
                val blockingOp  = extra      as () -> Any?
                if (!aborted.get()) {
                    // The block's return value goes to set, and any Throwable it throws, including
                    // errors, goes to setException. The completer therefore always receives exactly one of
                    // the two.
                    try     { completer.set(blockingOp.invoke()) }
                    catch (t: Throwable) { completer.setException(t) }
                }
            }
            15 -> {
                val aborted   = receiver  as AtomicBoolean
                val completer = argument  as CallbackToFutureAdapter.Completer<Any?>
                val blockingOp = extra    as () -> Any?
                if (!aborted.get()) {
                    try     { completer.set(blockingOp.invoke()) }
                    catch (t: Throwable) { completer.setException(t) }
                }
            }
            // The helper returns at once if the overlay has been detached, so a step posted before
            // teardown does nothing.
            16 -> spotlightShowStep(
                overlay      = receiver   as SpotlightTourView,
                targetView   = argument   as View,
                step         = extra      as SpotlightStep
            )
            // The helper blocks on get(), so the executor that runs this opcode must be able to
            // wait.
            17 -> onWorkFinished(
                listenerHost    = receiver  as ListenerHost,
                running         = argument  as ListenableFuture<*>,
                eventContext    = extra     as WorkerTask
            )
            18 -> {
                // The event is dispatched through the consumer's host, which must be a
                // ListenerHost; transportContext is passed along unchanged.
                val consumer        = receiver   as TablePreferences
                val event           = argument   as EventPayload
                val transportContext = extra     as TransportComponents
                (consumer.host as ListenerHost).dispatchEvent(event, transportContext)
            }
            // The result is ignored if the dialog is no longer added to its activity.
            else -> {
                (receiver as OrderNotifier).let { notifier ->
                    Toast.makeText(
                        notifier.context,
                        "${argument as String?}: ${extra as String?}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun applyDerivedKeyInBackground(
        keyManager: DatabaseKeyManager,
        dbName: String,
        passphrase: ByteArray
    ) {
        // Every failure in the block below, including an interrupted sleep, is caught and only
        // logged, so the stored preferences stay as they were.
        val logger = keyManager.logger
        try {
            Thread.sleep(20_000)
            val databaseFile = keyManager.context.getDatabasePath(dbName)
            // A null header means there is nothing to derive against, and the method returns
            // without logging.
            val fileHeader = DatabaseKeyManager.readFileHeader(databaseFile)
                ?: return
            // The logged duration covers derivation, the verification open and the preference
            // edit, but not the initial sleep.
            val t0 = SystemClock.elapsedRealtime()
            val derivedKey = SqlCipherKeys.deriveKey(passphrase, fileHeader)
            // Don't persist a key that doesn't actually open the file.
            if (DatabaseKeyManager.openAndVerify(databaseFile, SqlCipherKeys.toRawKeyLiteral(derivedKey, fileHeader)) !is DatabaseOpened) {
                logger.warning(TAG, "Derived database key did not open the database; keeping the passphrase.", null)
                return
            }
            // The removals and the new entry share one editor and are written together by apply(),
            // which returns before the write reaches disk.
            val prefsEditor = keyManager.getPrefs().edit()
            // Remove every earlier derived-key record of this database before storing the new one.
            keyManager.getPrefs().all.keys
                .filter { it.startsWith("$KEY_DERIVED_PREFIX${dbName}_") }
                .forEach { prefsEditor.remove(it) }
            prefsEditor.putString(DatabaseKeyManager.derivedKeyPrefName(dbName, fileHeader), DatabaseKeyManager.encrypt(derivedKey))
            prefsEditor.apply()
            logger.info(TAG, "Database key derived and stored in ${SystemClock.elapsedRealtime() - t0} ms.")
        } catch (t: Throwable) {
            logger.warning(TAG, "Background database key derivation failed.", t)
        }
    }

    private fun initializeEmoji(
        printer: BuiltInPrinter,
        dbHelper: DbInsertHelper,
        threadPool: ThreadPoolExecutor
    ) {
        try {
            // A null config is turned into an exception so that it reaches the same catch block as
            // every other failure.
            val emojiFontLoader = CompareUtil.createFontConfig(printer.context)
                ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
            // The pool is assigned under the loader's lock before load() starts, so the loader has
            // a worker to use once loading begins. A loader that is not an EmojiState throws here
            // and lands in the catch block.
            val emojiState = emojiFontLoader.loader as EmojiState
            synchronized(emojiState.lock) {
                emojiState.workerHandler = threadPool
            }
            emojiFontLoader.loader.load(EmojiLoaderCallback(dbHelper, threadPool))
        } catch (e: Throwable) {
            // Errors are sent to dbHelper before the pool is shut down. After shutdown the pool
            // accepts no new tasks.
            dbHelper.onError(e)
            threadPool.shutdown()
        }
    }

    private fun onWorkFinished(
        listenerHost: ListenerHost,
        running: ListenableFuture<*>,
        eventContext: WorkerTask
    ) {
        // Interruption or a failed execution both count as needing a reschedule. Only a completed
        // get() can report false.
        val needsReschedule: Boolean = try {
            running.get() as Boolean
        } catch (ignored: InterruptedException) {
            true
        } catch (ignored: ExecutionException) {
            true
        }

        synchronized(listenerHost.lock) {
            val workGenerationalId = WorkSpecIds.generationalIdOf(eventContext.workSpec)
            val workSpecId = workGenerationalId.workSpecId
            // The running entry is removed only if it still maps to this task, so a newer task
            // registered under the same id is left in place.
            if (listenerHost.findRunning(workSpecId) == eventContext) {
                listenerHost.removeRunning(workSpecId)
            }
            LoggerFactory.getLogger().info(ListenerHost.TAG,
                "${ListenerHost::class.java.simpleName} $workSpecId executed; reschedule = $needsReschedule"
            )
            // Listeners are notified while the host's lock is still held, so each onExecuted call
            // runs under that lock.
            for (listener in listenerHost.listeners) {
                (listener as Listener2).onExecuted(workGenerationalId, needsReschedule)
            }
        }
    }

    private fun spotlightShowStep(
        overlay: SpotlightTourView,
        targetView: View,
        step: SpotlightStep
    ) {
        if (!overlay.isAttachedToWindow) return
        val spotlightHolePaddingPx         = 6f * overlay.density
        val spotlightCornerRadiusPx        = step.targetCornerRadiusDp * overlay.density
        val spotlightTooltipSideMarginPx      = 16f * overlay.density
        val spotlightTooltipArrowHalfWidthPx = 9f * overlay.density

        val targetRectInWindow   = IntArray(2)
        targetView.getLocationInWindow(targetRectInWindow)
        val spotlightLocationInWindow = IntArray(2)
        overlay.getLocationInWindow(spotlightLocationInWindow)

        // The hole is the target's window position made relative to the overlay and padded by 6dp
        // on each side. For example, at density 2 a 200px-wide target at x=100 over an overlay at
        // x=0 gives left 88 and right 100 + 200 + 12 = 312; clamping the left edge at 0 does
        // not move the right edge.
        val holeLeft   = (targetRectInWindow[0] - spotlightLocationInWindow[0] - spotlightHolePaddingPx).coerceAtLeast(0f)
        val holeTop    = (targetRectInWindow[1] - spotlightLocationInWindow[1] - spotlightHolePaddingPx).coerceAtLeast(0f)
        val holeRight  = (targetRectInWindow[0] - spotlightLocationInWindow[0] + targetView.width  + spotlightHolePaddingPx).coerceAtMost(overlay.width.toFloat())
        val holeBottom = (targetRectInWindow[1] - spotlightLocationInWindow[1] + targetView.height + spotlightHolePaddingPx).coerceAtMost(overlay.height.toFloat())
        val newHoleRect = RectF(holeLeft, holeTop, holeRight, holeBottom)
        overlay.cornerRadius = spotlightCornerRadiusPx

        // An empty highlight rect marks the first step, which appears at once with no animation.
        // Later steps animate from the last tooltip rect to the new hole over 200ms.
        if (overlay.highlightRect.isEmpty) {
            overlay.highlightRect.set(newHoleRect)
            overlay.tooltipTargetHighlightRect.set(newHoleRect)
        } else {
            val fromRect = RectF(overlay.tooltipTargetHighlightRect)
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 200L
                interpolator = DecelerateInterpolator()
                addUpdateListener(SpotlightRectAnimator(rect = overlay, fromRect = fromRect, toRect = newHoleRect))
            }
            animator.start()
            // highlightRect jumps to the final rect immediately, while the animator only drives
            // the visible transition. The tooltip placement below therefore uses the destination
            // rect.
            overlay.highlightRect.set(newHoleRect)
        }

        // A format string that resolves to empty is replaced by the built-in English counter. The
        // total always comes from the fixed constant.
        overlay.stepCounterText.text = overlay.context.getString(
            R.string.spotlight_step_format, step.stepNumber, SPOTLIGHT_TOTAL_STEPS
        ).ifEmpty { "STEP ${step.stepNumber} OF $SPOTLIGHT_TOTAL_STEPS" }
        overlay.titleText.text  = step.title
        overlay.descriptionText.text  = step.description
        overlay.nextButton.text    = step.nextButtonText

        val spotlightTooltipView    = overlay.tooltipView
        val spotlightTooltipArrowPath = overlay.highlightPath
        val overlayWidth  = overlay.width
        val overlayHeight = overlay.height
        // Before the overlay is laid out there is no space to measure against. Text and hole are
        // still set, but the tooltip stays unplaced until a later call.
        if (overlayWidth == 0 || overlayHeight == 0) { overlay.invalidate(); return }

        val tooltipMaxWidth    = (SPOTLIGHT_TOOLTIP_MAX_WIDTH_DP * overlay.density).toInt()
        // The tooltip is at most 380dp wide and never wider than the overlay minus both 16dp side
        // margins. For example, at density 2 on a 600px overlay the width is min(760, 536) = 536.
        val tooltipWidth       = minOf(tooltipMaxWidth, overlayWidth - (spotlightTooltipSideMarginPx.toInt() * 2))
        spotlightTooltipView.measure(
            View.MeasureSpec.makeMeasureSpec(tooltipWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val spotlightTooltipHeight = spotlightTooltipView.measuredHeight

        val targetCenterX = overlay.highlightRect.centerX()
        // Because tooltipWidth never exceeds the overlay width minus both margins, the upper bound
        // here is never below the lower one. In the 600px example both bounds are 32, so the
        // tooltip sits at 32.
        val tooltipLeft   = (targetCenterX - tooltipWidth / 2f)
            .toInt()
            .coerceIn(spotlightTooltipSideMarginPx.toInt(), overlayWidth - tooltipWidth - spotlightTooltipSideMarginPx.toInt())

        val spaceBelow  = overlayHeight - overlay.highlightRect.bottom
        val spaceAbove  = overlay.highlightRect.top
        // The tooltip goes above only when the space below cannot fit its height, the arrow and a
        // 20dp edge margin, and the space above is also larger. For a 300px tooltip at density 2
        // this needs 300 + 18 + 40 = 358px below.
        val showAbove   = !(spaceBelow >= spotlightTooltipHeight + spotlightTooltipArrowHalfWidthPx + SPOTLIGHT_TOOLTIP_EDGE_MARGIN_DP * overlay.density) &&
                !(spaceBelow >= spaceAbove)

        spotlightTooltipArrowPath.reset()
        val arrowMinEdgePaddingPx = 28f * overlay.density
        // The arrow is kept at least 28dp from either tooltip edge, so it stays off the rounded
        // corners even when the target is near a screen edge.
        val arrowCenterX          = targetCenterX.coerceIn(
            tooltipLeft + arrowMinEdgePaddingPx,
            tooltipLeft + tooltipWidth - arrowMinEdgePaddingPx
        )

        val tooltipTop: Int
        if (!showAbove) {
            // The tooltip starts just past the arrow's height plus 4dp below the hole. The arrow's
            // tip sits 2dp below the hole, and its base ends 2px inside the tooltip so the two
            // shapes overlap.
            tooltipTop = (overlay.highlightRect.bottom + spotlightTooltipArrowHalfWidthPx + 4f * overlay.density).toInt()
            spotlightTooltipArrowPath.moveTo(arrowCenterX, overlay.highlightRect.bottom + 2f * overlay.density)
            spotlightTooltipArrowPath.lineTo(arrowCenterX - spotlightTooltipArrowHalfWidthPx, tooltipTop + 2f)
            spotlightTooltipArrowPath.lineTo(arrowCenterX + spotlightTooltipArrowHalfWidthPx, tooltipTop + 2f)
            spotlightTooltipArrowPath.close()
        } else {
            // This mirrors the case below: the tooltip's bottom sits the arrow's height plus 4dp
            // above the hole, and the arrow's base ends 2px inside the tooltip's bottom edge.
            tooltipTop = (overlay.highlightRect.top - spotlightTooltipArrowHalfWidthPx - spotlightTooltipHeight - 4f * overlay.density).toInt()
            spotlightTooltipArrowPath.moveTo(arrowCenterX, overlay.highlightRect.top - 2f * overlay.density)
            spotlightTooltipArrowPath.lineTo(arrowCenterX - spotlightTooltipArrowHalfWidthPx, tooltipTop + spotlightTooltipHeight - 2f)
            spotlightTooltipArrowPath.lineTo(arrowCenterX + spotlightTooltipArrowHalfWidthPx, tooltipTop + spotlightTooltipHeight - 2f)
            spotlightTooltipArrowPath.close()
        }

        overlay.showPath = true
        (spotlightTooltipView.layoutParams as FrameLayout.LayoutParams).apply {
            width      = tooltipWidth
            height     = spotlightTooltipHeight
            leftMargin = tooltipLeft
            // The top margin is never less than 16dp, so a tooltip placed above a target near the
            // top stays on screen.
            topMargin  = tooltipTop.coerceAtLeast(spotlightTooltipSideMarginPx.toInt())
        }.also { spotlightTooltipView.layoutParams = it }

        // Alpha is reset to zero before the view is made visible, so each step fades in over 180ms
        // instead of popping in.
        spotlightTooltipView.alpha      = 0f
        spotlightTooltipView.visibility = View.VISIBLE
        spotlightTooltipView.animate().alpha(1f).setDuration(180).setInterpolator(DecelerateInterpolator()).start()
        overlay.invalidate()
    }

    companion object {
        private const val TAG = "DatabaseEncryption"
        private const val KEY_DERIVED_PREFIX = "derived_key_"
        private const val SPOTLIGHT_TOTAL_STEPS: Int = 12
        private const val SPOTLIGHT_TOOLTIP_MAX_WIDTH_DP: Float = 380f
        private const val SPOTLIGHT_TOOLTIP_EDGE_MARGIN_DP: Float = 20f
    }
}
