/*
 * Second step of the camera chain: CameraDeviceCallback creates the session with this callback and
 * the prepared request, which then repeats on the scanner's background handler.
 */
package app.scan

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest

/** Starts the preview capture once the camera session is configured. */
internal class CameraSessionCallback(
    private val scanner: BarcodeScannerFragment,
    private val requestBuilder: CaptureRequest.Builder
) : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
        // A camera closed before configuration finished leaves cameraDevice null, and the session
        // is then ignored.
        if (scanner.cameraDevice == null) return
        scanner.captureSession = session
        runCatching {
            session.setRepeatingRequest(requestBuilder.build(), null, scanner.backgroundHandler)
        }
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        scanner.failWith("Camera preview failed to start.")
    }
}
