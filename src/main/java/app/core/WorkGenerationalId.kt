/*
 * Pairs a work spec id with a generation number, compared by value.
 */
package app.core

data class WorkGenerationalId(val workSpecId: String, val generation: Int)
