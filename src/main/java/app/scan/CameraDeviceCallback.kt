/*
 * Builds the capture pipeline once the camera opens. Frames go both to the TextureView preview and
 * to an ImageReader whose images ScanImageListener reads on the background handler. Session setup
 * then passes to CameraSessionCallback, and errors reach the scanner through failWith.
 */
package app.scan

import android.graphics.ImageFormat
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.view.Surface

/** Connects the opened [CameraDevice] to the attached [TextureView]. */
internal class CameraDeviceCallback(private val scanner: BarcodeScannerFragment) : CameraDevice.StateCallback() {
    override fun onOpened(camera: CameraDevice) {
        scanner.cameraDevice = camera
        // Without a surface texture the device is kept but no session is created.
        val texture = scanner.textureView?.surfaceTexture ?: return
        texture.setDefaultBufferSize(
            scanner.previewSize.width,
            scanner.previewSize.height
        )
        val previewSurface = Surface(texture)
        // Uses YUV_420_888 at preview size and holds at most two images at once.
        val imageReader = ImageReader.newInstance(
            scanner.previewSize.width,
            scanner.previewSize.height,
            ImageFormat.YUV_420_888,
            2
        )
        imageReader.setOnImageAvailableListener(
            ScanImageListener(scanner),
            scanner.backgroundHandler
        )
        scanner.imageReader = imageReader

        try {
            // Both surfaces are targets so each frame feeds preview and analysis, and the session
            // is created with the same surface list.
            val captureRequest = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(previewSurface)
                addTarget(imageReader.surface)
                set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
            }
            camera.createCaptureSession(
                listOf(previewSurface, imageReader.surface),
                CameraSessionCallback(scanner, captureRequest),
                scanner.backgroundHandler
            )
        } catch (t: Throwable) {
            scanner.failWith(t.message ?: "Camera preview failed.")
        }
    }

    /**
     * Clearing the field makes a late onConfigured ignore its session, but unlike onError no
     * failure is reported.
     */
    override fun onDisconnected(camera: CameraDevice) {
        camera.close()
        scanner.cameraDevice = null
    }

    override fun onError(camera: CameraDevice, error: Int) {
        camera.close()
        scanner.cameraDevice = null
        scanner.failWith("Unable to open camera (error $error). Type the code in search.")
    }
}
