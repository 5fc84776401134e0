/*
 * Status of one product in a stock audit: not counted yet, counted and equal to the stock, added
 * during the audit, or counted with a difference.
 */
package app.stock

enum class AuditStatus {
    UNCOUNTED,
    MATCHED,
    NEW,
    MISMATCH
}
