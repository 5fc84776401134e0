/*
 * Carries a failure reason and prints it as Failure(reason=...).
 */
package app.menu

data class FailureResult(val reason: String) : WriteResult {
    override fun toString(): String = "Failure(reason=$reason)"
}
