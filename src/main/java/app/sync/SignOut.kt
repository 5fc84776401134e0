/*
 * A SyncResult that carries the reason text for signing out.
 */
package app.sync

import app.util2.SyncResult

public data class SignOut(
    public val reason: String) : SyncResult()
