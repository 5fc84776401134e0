/*
 * Describes one in-app alert with its category, priority, text, read state and an optional action
 * with a payload and label.
 */
package app.model

data class AppNotification(
    val id: String,
    val category: AlertCategory,
    val priority: AlertPriority,
    val title: String,
    val message: String,
    val timestamp: Long,
    val isRead: Boolean,
    val actionType: AlertAction = AlertAction.NONE,
    val actionPayload: String? = null,
    val actionLabel: String? = null
)
