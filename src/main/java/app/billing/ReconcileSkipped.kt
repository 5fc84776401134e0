/*
 * Reconcile outcome when no purchase of the shop needs handling.
 */
package app.billing

object ReconcileSkipped : ReconcileOutcome
