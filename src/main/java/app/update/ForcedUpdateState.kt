/*
 * Decision on the hosted minimum-version rule: no prompt, a soft prompt, enforcement deferred
 * until the app is idle, or a blocking update screen.
 */
package app.update

enum class ForcedUpdateState {
    OK,
    SOFT_PROMPT,
    DEFER_UNTIL_IDLE,
    HARD_BLOCK,
}
