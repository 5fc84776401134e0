/*
 * The release notes bundled with this build, shown by ReleaseNotesSheet when no notes come from the
 * release notes document.
 */
package app.about

object ReleaseConstants {
    const val CURRENT_VERSION = "2.3.9"
    const val RELEASE_DATE = "November 2026"
    const val RELEASE_NOTES =
        "Billing: faster checkout with split payments and held bills\n" +
        "Stock: purchase entry, stock audit and low stock alerts\n" +
        "Reports: daily sales, top products and day-end summary\n" +
        "Customers: credit ledger with payment reminders\n" +
        "Sync: offline-first with background cloud backup"
}
