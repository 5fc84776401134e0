/*
 * A notification row's click (mode 0 the action button, 1 the whole card): hands the row's
 * notification to the sheet's row listener, which marks it read and routes its action.
 */
package notifications

import android.view.View
import app.dispatch.DispatchingFunction
import app.model.AppNotification

class NotificationClickListener(
    private val listener: DispatchingFunction,
    private val item: AppNotification,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        listener(item)
    }
}
