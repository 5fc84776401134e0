/*
 * The outcome of a sync step that can end the session; SignOut carries the reason.
 */
package app.util2

abstract class SyncResult
