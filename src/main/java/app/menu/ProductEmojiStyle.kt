/*
 * Pairs an emoji and background colour with an optional drawable illustration.
 */
package app.menu

import androidx.annotation.DrawableRes

data class ProductEmojiStyle(
    val emoji: String,
    val backgroundColorHex: String,
    @DrawableRes val imageResId: Int?
)
