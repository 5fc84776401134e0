/*
 * Routes each broadcast to one of six behaviours, chosen by an integer kind fixed at construction.
 * The stored target is cast to the type that kind expects. Kind 0 logs and queues work for a
 * measurement manager, and kind 1 fans the intent out to the receivers held in a registry. Kind 2
 * flips a screen interactivity flag, kind 3 runs a task, and kind 4 publishes power, battery or
 * storage state. Any other kind finishes a pending update download for an about screen. If the
 * target's type does not match the kind, the cast throws ClassCastException on the first
 * broadcast.
 */
package app.receivers

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.widget.Toast
import com.oblelin.datafleepos.ui.about.AboutFragment
import com.oblelin.pos.R
import com.google.android.gms.internal.measurement.zzqp
import java.util.WeakHashMap
import logging.LoggerFactory
import system.ReceiverRegistry
import system.ScreenStateTracker
import tasks.TaskRunner
import trackers.BatteryStateTags
import trackers.BatteryStateTracker
import trackers.PowerStateTags
import trackers.StorageStateTags

// Shared receiver for several targets; [kind] selects how a broadcast is handled for [target].
class AppBroadcastReceiver
    : BroadcastReceiver {
    // Never changes after construction, so each instance always takes the same branch of
    // onReceive.
    val kind: Int
    val target: Any

    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    // Shorthand for the measurement case: always kind 0, with the manager as the target.
    constructor(manager: MeasurementManager2) {
        this.kind = 0
        this.target = manager
    }

    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            0 -> {
                val manager = target as MeasurementManager2
                // A null intent or a null action is only logged as a warning, and no work is
                // queued.
                if (intent == null) {
                    val logger = manager.logger
                    MeasurementManager2.requireInitialized(logger)
                    logger.warning.log("App receiver called with null intent")
                } else {
                    val action = intent.action
                    if (action == null) {
                        val logger = manager.logger
                        MeasurementManager2.requireInitialized(logger)
                        logger.warning.log("App receiver called with null action")
                    } else {
                        // Both recognised actions return from their branch, so only other action
                        // strings reach the unknown-action warning below.
                        when (action) {
                            "com.google.android.gms.measurement.TRIGGERS_AVAILABLE" -> {
                                zzqp.zza()
                                // Triggers are handled only when this config check on
                                // BackupData.TRIGGERS_FLAG passes; otherwise the broadcast is
                                // dropped without any log.
                                if (!manager.config.isEnabled(null, BackupData.TRIGGERS_FLAG)) {
                                    return
                                }
                                val logger = manager.logger
                                MeasurementManager2.requireInitialized(logger)
                                logger.info.log("App receiver notified triggers are available")
                                val batchExecutor = manager.batchExecutor
                                MeasurementManager2.requireInitialized(batchExecutor)
                                // The work is handed to the batch executor, so onReceive returns
                                // without waiting for it to finish.
                                batchExecutor.execute(androidx.lifecycle.b0_2(manager, 7))
                                return
                            }

                            "com.google.android.gms.measurement.BATCHES_AVAILABLE" -> {
                                val logger = manager.logger
                                MeasurementManager2.requireInitialized(logger)
                                logger.info.log("[sgtm] App Receiver notified batches are available")
                                val batchExecutor = manager.batchExecutor
                                MeasurementManager2.requireInitialized(batchExecutor)
                                batchExecutor.execute(androidx.lifecycle.b0_2(this, 6))
                                return
                            }
                        }
                        val logger = manager.logger
                        MeasurementManager2.requireInitialized(logger)
                        logger.warning.log("App receiver called with unknown action")
                    }
                }
            }

            1 -> {
                val registry = target as ReceiverRegistry
                // The whole fan-out runs while holding the registry's monitor, so it is serialised
                // with any other code that synchronizes on the registry.
                synchronized(registry) {
                    // Matching receivers are copied into a list first, so the WeakHashMap is no
                    // longer being iterated while their onReceive calls run.
                    val receiversToNotify = ArrayList<BroadcastReceiver>()
                    for ((receiver, filter) in registry.receivers as WeakHashMap<*, *>) {
                        // A receiver is chosen when its registered IntentFilter lists the intent's
                        // action. Each match is called once, in map iteration order.
                        if ((filter as IntentFilter).hasAction(intent!!.action)) {
                            receiversToNotify.add(receiver as BroadcastReceiver)
                        }
                    }
                    val count = receiversToNotify.size
                    for (i in 0 until count) {
                        receiversToNotify[i].onReceive(context, intent)
                    }
                }
            }

            2 -> {
                val tracker = target as ScreenStateTracker
                // USER_PRESENT sets interactive and SCREEN_OFF clears it; any other action leaves
                // the flag unchanged.
                if ("android.intent.action.USER_PRESENT" == intent!!.action) {
                    tracker.interactive = true
                } else if ("android.intent.action.SCREEN_OFF" == intent.action) {
                    tracker.interactive = false
                }
            }

            3 -> {
                val task = target as TaskRunner
                // The intent is ignored: every broadcast delivered here runs the task once.
                task.run()
            }
            4 -> {
                val tracker = target as BatteryStateTracker
                // stateType picks the family: 0 for power, 1 for battery level, anything else for
                // storage. Each family maps its actions to the boolean passed to publish.
                when (tracker.stateType) {
                    0 -> {
                        // A missing action returns before logging. Actions outside the four listed
                        // are logged but publish nothing.
                        val action = intent!!.action ?: return
                        LoggerFactory.getLogger().log(PowerStateTags.TAG, "Received $action")
                        when (action) {
                            Intent.ACTION_POWER_CONNECTED -> {
                                tracker.publish(true)
                            }

                            Intent.ACTION_POWER_DISCONNECTED -> {
                                tracker.publish(false)
                            }

                            BatteryManager.ACTION_CHARGING -> {
                                tracker.publish(true)
                            }

                            BatteryManager.ACTION_DISCHARGING -> {
                                tracker.publish(false)
                            }
                        }
                    }

                    1 -> {
                        // Here publish(true) means battery okay and publish(false) means battery
                        // low.
                        intent!!.action ?: return
                        LoggerFactory.getLogger()
                            .log(BatteryStateTags.TAG, "Received ${intent.action}")
                        when (intent.action) {
                            Intent.ACTION_BATTERY_OKAY -> {
                                tracker.publish(true)
                            }

                            Intent.ACTION_BATTERY_LOW -> {
                                tracker.publish(false)
                            }
                        }
                    }

                    else -> {
                        intent!!.action ?: return
                        LoggerFactory.getLogger()
                            .log(StorageStateTags.TAG, "Received ${intent.action}")
                        when (intent.action) {
                            // Storage low publishes false and storage OK publishes true.
                            Intent.ACTION_DEVICE_STORAGE_LOW -> {
                                tracker.publish(false)
                            }

                            Intent.ACTION_DEVICE_STORAGE_OK -> {
                                tracker.publish(true)
                            }
                        }
                    }
                }
            }
            else -> {
                // The fragment acts only on a download-complete intent whose id matches its
                // pending download; all other intents are ignored.
                val fragment = target as AboutFragment
                if (intent != null && intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                    val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                    val pending = fragment.pendingDownload
                    if (pending != null && downloadId == pending.downloadId) {
                        val status = fragment.hostedUpdateManager.getDownloadStatus(downloadId)
                        // On success the pending download is passed to installPendingUpdate and is
                        // not cleared here.
                        if (status.isSuccessful) {
                            fragment.installPendingUpdate(pending)
                        } else {
                            // The toast shows the status message, falling back to the generic
                            // download-failed string when the message is null.
                            Toast.makeText(
                                fragment.requireContext(),
                                status.message ?: fragment.getString(R.string.hosted_update_download_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                            // With the pending download cleared, a later completion broadcast for
                            // the same id no longer matches and is ignored.
                            fragment.pendingDownload = null
                        }
                    }
                }
            }
        }
    }
}
