/*
 * Supplies the current wall-clock time in milliseconds on each call.
 */
package app.image3

object ClockFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
