/*
 * Alerts staff to a new order with a toast, a system notification and, when the notification
 * cannot be posted, a directly played chime with vibration. notifyOrder first drops repeats for
 * the same order within DEDUP_MS using lastNotifiedAt. It then makes sure the channel exists,
 * builds the text and tap intent, and chooses between posting and playAlert. notifyForSale is a
 * thin entry point for sale records. playAlert falls back from the bundled chime to the default
 * notification ringtone to a tone generator, then vibrates.
 */
package app.alerts

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.pos.R
import app.currency.CurrencyFormatter
import java.util.concurrent.ConcurrentHashMap

class OrderNotifier(val context: Context) {

    /**
     * Time of the last accepted notification per order ID, read and written from any calling
     * thread; entries are never removed, so it grows with every distinct order.
     */
    val lastNotifiedAt = ConcurrentHashMap<String, Long>()

    /** Creates the order notification channel unless it already exists. */
    fun createChannel(manager: NotificationManager) {
        // Channels exist only from API 26; below that, the builder's own sound, vibration and
        // priority apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Android ignores an app's later changes to an existing channel's sound and vibration, so
        // the settings below take effect only when the channel is first created.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return  // already exists, nothing to change
        // Sound from the app's own resource.
        val soundUri = Uri.parse("android.resource://${context.packageName}/2131886084")
        val audioAttrs = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
            .build()
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(com.oblelin.pos.R.string.order_notification_channel),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description   = context.getString(com.oblelin.pos.R.string.order_notification_channel_desc)
            enableVibration(true)
            // Zero delay, 250 ms on, 150 ms off, 250 ms on; the builder and playAlert use the same
            // pattern.
            vibrationPattern = longArrayOf(0, 250, 150, 250)
            setSound(soundUri, audioAttrs)
        }
        manager.createNotificationChannel(channel)
    }

    /** Posts a notification for [orderId] unless one was posted for it in the last 10 seconds. */
    fun notifyOrder(total: Double, orderId: String, receiptNumber: String) {
        val now = System.currentTimeMillis()
        val last = lastNotifiedAt[orderId]
        // Example with DEDUP_MS of 10,000: a call at t=0 is recorded; one at t=4,000 returns here;
        // one at t=12,000 passes and records 12,000.
        if (last != null && now - last < DEDUP_MS) return
        // The time is recorded before the manager lookup, so a call that returns early below still
        // blocks repeats for the next 10 seconds.
        lastNotifiedAt[orderId] = now

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        createChannel(manager)

        val totalFmt = CurrencyFormatter.formatMoney(total)
        val title    = context.getString(com.oblelin.pos.R.string.order_notification_title)
        // A blank receipt number falls back to the first six characters of the order ID, so order
        // ID a1b2c3d4e5 gives a1b2c3.
        val body     = context.getString(com.oblelin.pos.R.string.order_notification_body,
                         receiptNumber.takeIf { it.isNotBlank() } ?: orderId.take(6),
                         totalFmt)

        // The app's launcher activity (MainActivity, as the manifest names it). CLEAR_TOP with
        // SINGLE_TOP reuses a running instance at the top of its task, handing it this intent
        // instead of starting a new one.
        val openIntent = (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("NAVIGATE_TO", "customer_orders")
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every order share one PendingIntent whose
        // extras are refreshed; FLAG_IMMUTABLE is required from API 31.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Sound from the app's own resource.
        val soundUri = Uri.parse("android.resource://${context.packageName}/2131886084")

        val notification = NotificationCompat.Builder(context, CHANNEL_ID).apply {
            setSmallIcon(com.oblelin.pos.R.drawable.ic_notifications)
            setContentTitle(title)
            setContentText(body)
            setStyle(NotificationCompat.BigTextStyle().bigText(body))
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_EVENT)
            setSound(soundUri)
            setVibrate(longArrayOf(0, 250, 150, 250))
            setAutoCancel(true)
            setContentIntent(pendingIntent)
        }.build()

        // Popup on the main thread.
        try {
            // Posting to the main looper lets notifyOrder be called from a background thread; the
            // toast appears whether or not the system notification is allowed.
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                Toast.makeText(context, "$title: $body", Toast.LENGTH_LONG).show()
            }
        } catch (e: Throwable) {
            // Toast is non-critical — swallow any failure and continue.
        }

        // Android 13+ requires POST_NOTIFICATIONS — skip system banner if not granted.
        val canPost = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()

        if (canPost && notificationsEnabled) {
            val posted = runCatching {
                // Using the order ID's hash as the notification ID makes a repeat for the same
                // order replace its earlier notification instead of stacking; any throw here
                // counts as not posted.
                NotificationManagerCompat.from(context).notify(orderId.hashCode(), notification)
            }.isSuccess
            // Fallback: if posting the notification failed, still play the alert.
            if (!posted) playAlert()
        } else {
            // Permission not granted or notifications disabled — still play the alert.
            playAlert()
        }
    }

    /**
     * Extracts the three fields needed from a [SaleEntity].
     */
    fun notifyForSale(sale: SaleEntity) =
        notifyOrder(total = sale.totalAmount, orderId = sale.id, receiptNumber = sale.receiptNumber)

    /**
     * Plays a sound and vibrates without going through the notification system, trying each sound
     * source only when the previous one threw.
     */
    fun playAlert() {
        // Play the chime directly.
        val played = runCatching {
            MediaPlayer.create(context, R.raw.new_order_chime)?.apply {
                // Releases the player once the chime ends, so each call frees its own instance.
                setOnCompletionListener { it.release() }
                start()
            }
        }.isSuccess

        // Fallback: default notification sound, then a beep.
        if (!played) {
            val rang = runCatching {
                android.media.RingtoneManager
                    .getRingtone(
                        context,
                        android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION)
                    )?.apply {
                        audioAttributes = AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    }
                    ?.play()
            }.isSuccess

            if (!rang) {
                runCatching {
                    // Volume 90 is on the 0–100 scale of the notification stream; the beep is
                    // asked to last 250 ms.
                    val tg = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 90)
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP2, 250)
                    Handler(Looper.getMainLooper()).postDelayed({ tg.release() }, 250L)
                }
            }
        }

        // Always vibrate — independent of the channel's vibration setting.
        runCatching {
            // VibratorManager replaces the VIBRATOR_SERVICE lookup from API 31; either result may
            // be null, and the safe calls then skip vibration.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
                    ?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Repeat index -1 plays the waveform once.
                vibrator?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 250, 150, 250), -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(longArrayOf(0, 250, 150, 250), -1)
            }
        }
    }

    companion object {
        private const val CHANNEL_ID = "customer_orders_v2"
        private const val DEDUP_MS = 10_000L  // 10 seconds
    }
}
