/*
 * Ties the animation of an ImageView's Animatable drawable to a lifecycle: onStart runs it, onStop
 * halts it, and setDrawable swaps drawables while keeping the current running state.
 */
package app.image

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class AnimatedImageLifecycleObserver(private val imageView: ImageView) : DefaultLifecycleObserver {
  private var running = false

  private fun updateAnimation() {
    // A null or non-animatable drawable is left alone.
    val d = imageView.drawable as? Animatable ?: return
    if (running) d.start() else d.stop()
  }

  fun setDrawable(drawable: Drawable?) {
    (imageView.drawable as? Animatable)?.stop()
    // The outgoing drawable is stopped first, so it is no longer animating once it has been
    // replaced.
    imageView.setImageDrawable(drawable)
    updateAnimation()
  }

  override fun onStart(owner: LifecycleOwner) {
    running = true
    updateAnimation()
  }

  override fun onStop(owner: LifecycleOwner) {
    running = false
    updateAnimation()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other is AnimatedImageLifecycleObserver) {
      // Observers are equal when they wrap the same ImageView, which matches hashCode.
      if (imageView == other.imageView) return true
    }
    return false
  }

  override fun hashCode() = imageView.hashCode()
}
