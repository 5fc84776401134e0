/*
 * Handles the preview TextureView's surface events for BarcodeScannerFragment. It refits the
 * preview transform on every size report and, once the surface exists, opens the camera or asks
 * for camera permission.
 */
package app.scan

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.view.TextureView
import androidx.core.content.ContextCompat

/** Delegates surface lifecycle events to the scanner's camera state management. */
internal class CameraSurfaceListener(private val scanner: BarcodeScannerFragment) : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        scanner.configureTransform(width, height)
        // A detached fragment has no context, so opening the camera is skipped.
        val context = scanner.context ?: return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            scanner.openCamera()
        } else {
            scanner.permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        scanner.configureTransform(width, height)
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true
}
