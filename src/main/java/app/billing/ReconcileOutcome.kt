/*
 * What the checkout screen does with a purchase: Grant, PendingSettlement or ReconcileSkipped.
 */
package app.billing

interface ReconcileOutcome
