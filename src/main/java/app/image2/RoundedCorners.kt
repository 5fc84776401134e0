/*
 * Produces a new bitmap holding the input image scaled and centered to fill an output size, with
 * everything outside a rounded rectangle left transparent. transform picks the output size from
 * the requested ImageCache, then paints the input through a BitmapShader along a rounded path. The
 * four radii fixed at construction drive the path, the cache key and equality.
 */
package app.image2

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import app.core.NavChecks
import app.sizing.CartPanel
import app.sizing.ImageCache
import app.sizing.PixelSize
import kotlin.math.roundToInt

/**
 * A transformation that crops an image to a rectangle with rounded corners.
 */
public class RoundedCorners : ImageTransformation {

  /**
   * @param radius The radius of all four rounded corners in pixels.
   */
  public constructor(radius: Float) {
    // All corners share one radius, so the check below only rejects a negative or NaN radius,
    // throwing IllegalArgumentException.
    this.topLeft = radius
    this.topRight = radius
    this.bottomRight = radius
    this.bottomLeft = radius
    require(topLeft >= 0 && topRight >= 0 && bottomRight >= 0 && bottomLeft >= 0) {
      "All radii must be >= 0."
    }
    // Embedding the class name and all four radii means different radii never produce the same
    // key.
    cacheKey = "${javaClass.name}-$topLeft,$topRight,$bottomLeft,$bottomRight"
  }

  override fun transform(inputBitmap: Bitmap, inputSize: ImageCache): Bitmap {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    // Calculate the output size of the image based on the requested size
    val (outputWidth, outputHeight) =
      when {
        // ORIGINAL keeps the input's dimensions; two pixel dimensions are used exactly as given,
        // even if their aspect ratio differs from the input.
        inputSize == ImageCache.ORIGINAL -> Pair(inputBitmap.width, inputBitmap.height)
        inputSize.widthSpec is PixelSize && inputSize.heightSpec is PixelSize ->
          Pair(inputSize.widthSpec.pixels, inputSize.heightSpec.pixels)
        else -> {
          // With at most one pixel dimension, both input sides are scaled by one multiplier: a
          // 400x200 input with a multiplier of 0.5 gives a 200x100 output.
          val scalingBitmapResolution =
            NavChecks.computeSizeMultiplier(
              bitmapWidth = inputBitmap.width,
              bitmapHeight = inputBitmap.height,
              imageViewWidth = (inputSize.widthSpec as? PixelSize)?.pixels ?: Int.MIN_VALUE,
              imageViewHeight = (inputSize.heightSpec as? PixelSize)?.pixels ?: Int.MIN_VALUE,
              scaleType = CartPanel.FILL,
            )
          Pair(
            (inputBitmap.width * scalingBitmapResolution).roundToInt(),
            (inputBitmap.height * scalingBitmapResolution).roundToInt(),
          )
        }
      }

    // Create a new Bitmap for the final transformation step.
    val output =
      Bitmap.createBitmap(outputWidth, outputHeight, inputBitmap.config ?: Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    // Clearing keeps pixels outside the rounded path transparent; the ARGB_8888 fallback for a
    // null input config supplies the alpha channel this needs.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

    // Center crop the image as done by ImageView.ScaleType.CENTER_CROP
    val scale =
      NavChecks.computeSizeMultiplier(
        bitmapWidth = inputBitmap.width,
        bitmapHeight = inputBitmap.height,
        imageViewWidth = canvas.width,
        imageViewHeight = canvas.height,
        scaleType = CartPanel.FILL,
      ).toFloat()
    // With a 100-pixel-wide canvas, a 300-pixel-wide input and a scale of 0.5, dx is (100 - 150) *
    // 0.5 = -25, trimming 25 pixels from each side.
    val dx: Float = ((canvas.width - inputBitmap.width * scale) * 0.5f)
    val dy: Float = ((canvas.height - inputBitmap.height * scale) * 0.5f)
    val source = Matrix()
    source.setTranslate(dx, dy)
    // preScale after setTranslate scales each source point first and then shifts it by dx and dy,
    // matching how the offsets were computed.
    source.preScale(scale, scale)
    paint.shader =
      BitmapShader(inputBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
        setLocalMatrix(source)
      }

    // addRoundRect reads these as x and y radii per corner, clockwise from top-left, so equal
    // pairs give circular corners.
    val radiusArray =
      floatArrayOf(
        topLeft,
        topLeft,
        topRight,
        topRight,
        bottomRight,
        bottomRight,
        bottomLeft,
        bottomLeft,
      )
    val rectF = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
    val path = Path().apply { addRoundRect(rectF, radiusArray, Path.Direction.CW) }
    canvas.drawPath(path, paint)
    return output
  }

  override fun cacheKey(): String = cacheKey

  override fun equals(other: Any?): Boolean =
    when {
      this === other -> true
      other !is RoundedCorners -> false
      topLeft != other.topLeft -> false
      topRight != other.topRight -> false
      bottomLeft != other.bottomLeft -> false
      bottomRight != other.bottomRight -> false
      else -> true
    }

  override fun hashCode(): Int {
    var result = topLeft.hashCode()
    result = 31 * result + topRight.hashCode()
    result = 31 * result + bottomLeft.hashCode()
    result = 31 * result + bottomRight.hashCode()
    return result
  }

  private val topLeft: Float

  private val topRight: Float

  private val bottomRight: Float

  private val bottomLeft: Float

  private val cacheKey: String
}
