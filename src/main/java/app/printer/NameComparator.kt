/*
 * Orders printer options by display name, ignoring case through lowercasing.
 */
package app.printer

class NameComparator : Comparator<PrinterDeviceOption> {
    override fun compare(left: PrinterDeviceOption, right: PrinterDeviceOption): Int {
        return compareValues(left.displayName.lowercase(), right.displayName.lowercase())
    }
}
