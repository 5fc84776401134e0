/*
 * The licence badge of the dashboard's top bar, as AppHelpers.buildLicenseBadge picks it from the
 * licence: an icon with its tint, the button background, and an optional short text (days left,
 * "GRACE") drawn at the given size.
 */
package app.dashboard

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class DashboardLicenseBadge(
    @DrawableRes val iconRes: Int,
    @ColorRes val iconTintRes: Int,
    @DrawableRes val backgroundRes: Int,
    val text: String? = null,
    val textSizeSp: Float? = null,
)
