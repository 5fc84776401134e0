/*
 * What a product photo is taken for: the front of the pack (its name is read from the photo and it
 * becomes the product image) or the label (details are read from it). Kept across recreation by
 * name.
 */
package app.stock

enum class PhotoPurpose {
    FRONT_NAME,
    LABEL_DETAILS
}
