/*
 * The session states SessionManager publishes: Active with the session's ShopInfo, or Inactive,
 * either before any session was read (initial) or after one was cleared (cleared).
 */
package app.transfer

sealed class SessionState

class Inactive private constructor(val reason: String) : SessionState() {
    companion object {
        val initial = Inactive("initial")
        val cleared = Inactive("cleared")
    }
}
