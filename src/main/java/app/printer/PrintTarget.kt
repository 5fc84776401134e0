/*
 * Which of the shop's printers a job goes to: the counter (main) printer or the kitchen printer.
 */
package app.printer

enum class PrintTarget {
    COUNTER,
    KITCHEN
}
