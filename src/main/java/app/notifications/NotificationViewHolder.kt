/*
 * Caches the views of one notification row so a row can be bound without repeated lookups. Every
 * lookup runs once, when the holder is built. Because each property is non-null, building fails at
 * once if the inflated layout lacks one of these ids.
 */
package app.notifications

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView

internal class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val card: MaterialCardView = view.findViewById(R.id.card_notification)
    val iconContainer: FrameLayout = view.findViewById(R.id.container_notification_icon)
    val icon: ImageView = view.findViewById(R.id.icon_notification)
    val title: TextView = view.findViewById(R.id.text_notification_title)
    val time: TextView = view.findViewById(R.id.text_notification_time)
    val message: TextView = view.findViewById(R.id.text_notification_message)
    val action: TextView = view.findViewById(R.id.text_notification_action)
    val unreadDot: View = view.findViewById(R.id.view_unread_dot)
}
