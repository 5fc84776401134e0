/*
 * One tour stop: the target view id plus fallbacks, the tooltip texts, the cutout shape, and an
 * action run when the user moves past it.
 */
package app.spotlight

import androidx.annotation.IdRes

data class SpotlightStep(
    @IdRes val targetViewId: Int,
    val stepNumber: Int,
    val totalSteps: Int,
    val title: String,
    val description: String,
    val nextButtonText: String,
    val targetCornerRadiusDp: Float,
    val targetPaddingDp: Float,
    val fallbackTargetViewIds: List<Int> = emptyList(),
    val onAction: (() -> Unit)? = null,
) {
    /** A step of the app's 12-step first-run tour, as WalkthroughTask builds them. */
    constructor(
        @IdRes targetViewId: Int,
        stepNumber: Int,
        title: String,
        description: String,
        actionText: String,
        padding: Float,
        deferredAction: (() -> Unit)? = null,
    ) : this(targetViewId, stepNumber, 12, title, description, actionText, 12f, padding, emptyList(), deferredAction)
}
