/*
 * What MainActivity.showForcedUpdateBlockDialog does with the blocking update dialog: show it now,
 * defer it until onPostResume, or drop it because the activity is finishing or destroyed.
 */
package app.activitytasks

enum class PresentationState {
    SHOW_NOW,
    DEFER_UNTIL_RESUME,
    IGNORE,
}
