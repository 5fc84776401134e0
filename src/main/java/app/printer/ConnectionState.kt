/*
 * The state a printer was last seen in, as print and probe results report it.
 */
package app.printer

enum class ConnectionState {
    READY,
    OUT_OF_PAPER,
    JAMMED,
    COVER_OPEN,
    OVERHEATED,
    LOW_BATTERY,
    DISCONNECTED,
    UNKNOWN_ERROR
}
