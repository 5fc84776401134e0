/*
 * Where a filled daily series starts: at the window's first day, or at the first day that has an
 * observation (days before it are left out).
 */
package app.model

enum class ObservationMode {
    WINDOW_START,
    FIRST_OBSERVATION
}
