/*
 * One notification channel as the push-message service creates and posts to it: id, name,
 * description, the NotificationCompat priority for older Android and the channel importance.
 */
package app.alerts

data class ChannelConfig(
    val channelId: String,
    val channelName: String,
    val description: String,
    val priority: Int,
    val importance: Int,
)
