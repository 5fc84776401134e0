/*
 * Runs a fullscreen camera scanner in which the camera comes up through a chain of callbacks.
 * onResume or the surface listener calls openCamera, the device callback's onOpened builds the
 * capture session, and the session callback starts a repeating request that feeds both the
 * TextureView and an ImageReader. Each reader frame is handed to a single-thread executor for
 * decoding, and the result is posted back to the main thread. The busy flag lets only one frame be
 * decoded at a time. The finished flag is the one gate through which a success, a failure, a
 * cancel or the destroy fallback reaches ScanResultBus. onPause tears the camera objects and the
 * background thread down so that the next onResume can rebuild them.
 */
package app.scan

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.GradientDrawable
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.common.HybridBinarizer
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

/**
 * Fullscreen dialog scanner. Hosts a Camera2 [TextureView] preview and
 * delivers the outcome of the current scan session to [ScanResultBus]
 * exactly once, then dismisses itself.
 */
class BarcodeScannerFragment : DialogFragment() {

    // ── Camera2 plumbing ────────────────────────────────────────────────────
    // null until TextureView reports a drawable surface + CAMERA permission
    // is granted; pause/resume cycles tear these back to null.
    internal var textureView: TextureView? = null
    /**
     * Set only in CameraDeviceCallback.onOpened. openCamera treats a non-null value as already
     * open and returns early, so onPause must null it for a later resume to reopen the camera.
     */
    internal var cameraDevice: CameraDevice? = null
    internal var captureSession: CameraCaptureSession? = null
    /**
     * Created in createCaptureSession; its surface is the second target of the repeating request
     * built in SessionCallback.onConfigured.
     */
    internal var imageReader: ImageReader? = null
    /**
     * Camera2 callbacks and reader frames all run on this thread's looper through
     * backgroundHandler. The handler is null whenever the thread is stopped.
     */
    private var backgroundThread: HandlerThread? = null
    internal var backgroundHandler: Handler? = null

    // Chosen from the device's SCALER_STREAM_CONFIGURATION_MAP at open-time;
    // 720p is the fallback if the config map is missing or the lookup throws.
    internal var previewSize: Size = Size(1280, 720)
    private var sensorOrientation: Int = 90

    // busy: only one frame is decoded at a time.
    // finished: the session result is delivered only once.
    private val busy = AtomicBoolean(false)
    /**
     * Shared by failWith, the decode callback, the lifecycle gates and onDestroy. Whichever path
     * sets it first wins, and every later path delivers nothing.
     */
    internal val finished = AtomicBoolean(false)

    // Session id taken from the fragment arguments; -1 if missing, in which
    // case the lifecycle gate in onStart()/onResume() dismisses the dialog.
    internal val sessionId: Long by lazy { arguments?.getLong("request_token", -1L) ?: -1L }

    // Barcode decoder, closed in onDestroy().
    private val decoderHolder = lazy { BarcodeDecoderHolder() }

    // ── Permission flow ─────────────────────────────────────────────────────
    internal val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> if (granted) openCamera() else failWith("Camera permission denied") }

    // ── Lifecycle ──────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, hence onCreate. The fullscreen theme lets
        // the preview cover the whole display.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val ctx = requireContext()

        // Build the layout programmatically — a single fullscreen
        // FrameLayout with the camera preview, an aiming reticle, a hint
        // banner and a close button.
        val root = FrameLayout(ctx).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }

        // Camera preview surface.
        val preview = TextureView(ctx).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            // The listener handles a surface that becomes available after onResume; onResume
            // handles a surface that is already available.
            surfaceTextureListener = CameraSurfaceListener()
        }
        // Kept in a field so openCamera, createCaptureSession and configureTransform can reach the
        // surface later.
        textureView = preview
        root.addView(preview)

        // Aiming reticle. 240dp square centered on screen. Drawn as an
        // empty bordered View — border is the reticle.
        val reticleSize = ctx.dp(BarcodeScannerFragment.RETICLE_SIZE_DP)
        val reticle = View(ctx).apply {
            // Gravity.CENTER keeps the reticle centred on any screen size. It is drawn over the
            // preview only.
            layoutParams = FrameLayout.LayoutParams(reticleSize, reticleSize, Gravity.CENTER)
            background = GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                setStroke(ctx.dp(3), Color.parseColor("#FF5722"))
                cornerRadius = ctx.dp(16).toFloat()
            }
        }
        root.addView(reticle)

        // Hint banner at the bottom.
        val hint = TextView(ctx).apply {
            text = "Point camera at barcode or QR code"
            setTextColor(Color.WHITE)
            textSize = 15f
            gravity = Gravity.CENTER
            setPadding(
                ctx.dp(16), ctx.dp(8), ctx.dp(16), ctx.dp(8),
            )
            setBackgroundColor(Color.parseColor("#88000000"))
            // WRAP_CONTENT with CENTER_HORIZONTAL keeps the banner only as wide as its text. The
            // bottom margin lifts it off the screen edge.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM,
            ).apply { bottomMargin = ctx.dp(48) }
        }
        root.addView(hint)

        // Close (X) button — top-right.
        val close = ImageButton(ctx).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setColorFilter(Color.WHITE)
            setBackgroundColor(Color.parseColor("#88000000"))
            contentDescription = "Close scanner"
            val size = ctx.dp(48)
            layoutParams = FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END).apply {
                topMargin = ctx.dp(24)
                marginEnd = ctx.dp(24)
            }
            // Routed through failWith so that a close tap reaches the waiting caller as a failure
            // and also dismisses the dialog.
            setOnClickListener { failWith("Scan cancelled.") }
        }
        root.addView(close)

        return root
    }

    override fun onResume() {
        super.onResume()
        // Lifecycle gate: without a pending session for this id (e.g. after
        // a cold recreation) there is nobody to deliver to, so dismiss
        // before spinning up the camera.
        if (finished.get() || !ScanResultBus.pendingScans.containsKey(sessionId)) {
            // Setting finished before dismissing stops onDestroy from sending a cancellation for
            // an id that is not pending. The return keeps the camera from starting.
            finished.set(true); dismissAllowingStateLoss(); return
        }

        // Must precede openCamera, which passes backgroundHandler to CameraManager.openCamera. It
        // does nothing if the thread already exists.
        startBackgroundThread()

        // If the texture surface is already up, open the camera; otherwise
        // the surface listener will pick this up in onSurfaceTextureAvailable.
        textureView?.takeIf { it.isAvailable }?.apply {
            // apply returns the TextureView rather than configureTransform's Unit, so the let
            // below runs only when the surface is available.
            configureTransform(width, height)
        }?.let {
            val ctx = context ?: return@let
            val granted = androidx.core.content.ContextCompat.checkSelfPermission(
                ctx, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            // Without permission, the launcher's callback later calls openCamera on grant or
            // failWith on denial.
            if (granted) openCamera() else permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onStart() {
        super.onStart()
        // Same gate as in onResume().
        if (!finished.get() && !ScanResultBus.pendingScans.containsKey(sessionId)) {
            // The finished flag set here keeps onDestroy and failWith from delivering anything for
            // this id.
            finished.set(true); dismissAllowingStateLoss()
        }
    }

    override fun onPause() {
        // Closed in session, device, reader order. Each close is wrapped in runCatching so one
        // failing close cannot skip the rest, and each field is nulled so that the next resume
        // rebuilds it.
        runCatching { captureSession?.close() }
        captureSession = null
        runCatching { cameraDevice?.close() }
        cameraDevice = null
        runCatching { imageReader?.close() }
        imageReader = null
        // Stopped only after the camera objects are closed, because their callbacks were
        // registered on this thread's handler.
        stopBackgroundThread()
        super.onPause()
    }

    override fun onDestroy() {
        // Reading decoderHolder.value creates the decoder if no frame was ever decoded, then
        // closes it.
        runCatching { decoderHolder.value.close() }
        // If no result was delivered yet, fail the pending session so the
        // awaiting caller does not wait forever.
        if (finished.compareAndSet(false, true)) {
            // This failure reaches a caller only when the id is positive and still pending;
            // ScanResultBus.deliver ignores anything else.
            ScanResultBus.deliver(sessionId, Result.failure(IllegalStateException("Scan cancelled.")))
        }
        super.onDestroy()
    }

    // ── Camera2 setup ──────────────────────────────────────────────────────

    private fun startBackgroundThread() {
        // Repeated onResume calls reuse the running thread instead of starting a second one.
        if (backgroundThread != null) return
        HandlerThread("InAppScannerCamera").apply { start() }.also {
            backgroundThread = it
            backgroundHandler = Handler(it.looper)
        }
    }

    private fun stopBackgroundThread() {
        // quitSafely lets messages already queued run before the looper stops. join waits at most
        // 500 ms, and runCatching absorbs an interrupt.
        backgroundThread?.quitSafely()
        runCatching { backgroundThread?.join(500) }
        backgroundThread = null
        backgroundHandler = null
    }

    /**
     * Permission is checked by hand inside the method, so the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    internal fun openCamera() {
        // Idempotent: does nothing without a context, an available surface
        // or CAMERA permission, or when the camera is already open.
        val ctx = context ?: return
        val view = textureView ?: return
        if (!view.isAvailable || cameraDevice != null) return
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                ctx, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED) return

        val mgr = ctx.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            ?: run { failWith("Camera service unavailable."); return }

        // Prefers the first back-facing lens and otherwise falls back to any camera. The session
        // fails only when the device lists no camera at all.
        val cameraId = mgr.cameraIdList.firstOrNull { id ->
            mgr.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING) ==
                CameraCharacteristics.LENS_FACING_BACK
        } ?: mgr.cameraIdList.firstOrNull()
        ?: run { failWith("No camera found on this device."); return }

        // An exception from the characteristics lookup, the size choice or
        // CameraManager.openCamera becomes a failed session through failWith.
        runCatching {
            val characteristics = mgr.getCameraCharacteristics(cameraId)
            sensorOrientation = characteristics
                .get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
            val map = characteristics
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            // Pick the size within 1920x1080 whose area is closest to 720p.
            val choices = map?.getOutputSizes(SurfaceTexture::class.java) ?: emptyArray()
            // Chosen before the device opens, so createCaptureSession can size both the preview
            // buffer and the ImageReader from it.
            previewSize = choices.chooseSize()
            configureTransform(view.width, view.height)
            // This call is asynchronous. The device arrives in CameraDeviceCallback.onOpened on
            // the background thread, which then builds the capture session.
            mgr.openCamera(cameraId, CameraDeviceCallback(), backgroundHandler)
        }.onFailure {
            failWith(it.message ?: "Unable to open camera.")
        }
    }

    private fun createCaptureSession() {
        val device = cameraDevice ?: return
        val surfaceTexture = textureView?.surfaceTexture ?: return
        // Set before the Surface is made, so the preview buffers come out at previewSize rather
        // than at the view's size.
        surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
        val previewSurface = Surface(surfaceTexture)
        // ImageReader feeding the decoder with YUV_420_888 frames.
        val reader = ImageReader.newInstance(
            previewSize.width,
            previewSize.height,
            android.graphics.ImageFormat.YUV_420_888,
            2,
        ).also {
            // Frames arrive on the background thread. With room for two images, the decoder can
            // hold one while the reader still accepts the next.
            it.setOnImageAvailableListener(ImageReaderListener(), backgroundHandler)
            imageReader = it
        }
        // Both surfaces must be listed here to be usable as targets of the repeating request built
        // in SessionCallback.onConfigured.
        device.createCaptureSession(
            listOf(previewSurface, reader.surface),
            SessionCallback(previewSurface),
            backgroundHandler,
        )
    }

    /**
     * Rebuild the preview transform matrix so the preview isn't stretched
     * when the TextureView's aspect ratio differs from the camera stream's,
     * and rotate it to match the display rotation.
     */
    internal fun configureTransform(viewWidth: Int, viewHeight: Int) {
        val view = textureView ?: return
        // A zero dimension means the view is not laid out yet. The transform is rebuilt later from
        // onSurfaceTextureSizeChanged or from the next resume.
        if (viewWidth == 0 || viewHeight == 0) return
        val rotation = activity?.windowManager?.defaultDisplay?.rotation ?: 0
        val matrix = Matrix()
        val viewRect = RectF(0F, 0F, viewWidth.toFloat(), viewHeight.toFloat())
        // Height and width are swapped here, so the buffer rectangle is matched against the view
        // in the orientation opposite to previewSize.
        val bufferRect = RectF(0F, 0F, previewSize.height.toFloat(), previewSize.width.toFloat())
        val cx = viewRect.centerX()
        val cy = viewRect.centerY()
        when (rotation) {
            android.view.Surface.ROTATION_90, android.view.Surface.ROTATION_270 -> {
                bufferRect.offset(cx - bufferRect.centerX(), cy - bufferRect.centerY())
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
                // The larger ratio is used, so the preview fills the view and crops rather than
                // letterboxing. For example, a 2340x1080 view with a 1280x720 preview gives
                // max(1080/720 = 1.5, 2340/1280 ≈ 1.83) ≈ 1.83.
                val scale = max(
                    viewHeight.toFloat() / previewSize.height,
                    viewWidth.toFloat() / previewSize.width,
                )
                matrix.postScale(scale, scale, cx, cy)
                // ROTATION_90 has the value 1 and ROTATION_270 the value 3. The turn is therefore
                // 90 × (1 − 2) = −90° or 90 × (3 − 2) = 90°.
                matrix.postRotate(90f * (rotation - 2), cx, cy)
            }
            // ROTATION_0 matches no branch and leaves the identity matrix.
            android.view.Surface.ROTATION_180 -> matrix.postRotate(180f, cx, cy)
        }
        view.setTransform(matrix)
    }

    fun failWith(reason: String) {
        // Only the first outcome wins. A later failure, such as onCancel following a close tap, is
        // dropped.
        if (finished.compareAndSet(false, true)) {
            ScanResultBus.deliver(
                sessionId,
                Result.failure(IllegalStateException(reason)),
            )
            // Skips the dismiss when the fragment is no longer attached to its host.
            if (isAdded) dismissAllowingStateLoss()
        }
    }

    // ── Inner listeners ────────────────────────────────────────────────────

    private inner class CameraSurfaceListener : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            // openCamera re-checks permission, availability and an open device itself, so this
            // call does nothing if onResume already opened the camera.
            val ctx = context ?: return
            val granted = androidx.core.content.ContextCompat.checkSelfPermission(
                ctx, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            if (granted) openCamera() else permissionLauncher.launch(Manifest.permission.CAMERA)
        }
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            configureTransform(width, height)
        }
        /**
         * Returning true lets the TextureView release the SurfaceTexture itself.
         */
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true
        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
    }

    private inner class CameraDeviceCallback : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            createCaptureSession()
        }
        override fun onDisconnected(camera: CameraDevice) {
            // Nulling the field lets a later openCamera reopen. A disconnect on its own does not
            // end the session.
            camera.close(); cameraDevice = null
        }
        override fun onError(camera: CameraDevice, error: Int) {
            camera.close(); cameraDevice = null
            // The raw Camera2 error code is included in the failure message.
            failWith("Camera error $error")
        }
    }

    private inner class SessionCallback(
        private val previewSurface: Surface,
    ) : CameraCaptureSession.StateCallback() {
        override fun onConfigured(session: CameraCaptureSession) {
            captureSession = session
            runCatching {
                // The !! assertions throw if onPause nulled the device or the reader before this
                // callback ran. runCatching turns that into a failed session.
                val builder = cameraDevice!!
                    .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                        addTarget(previewSurface)
                        addTarget(imageReader!!.surface)
                        set(
                            CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
                        )
                    }
                // The repeating request sends every frame to both the preview and the reader until
                // onPause closes the session. Continuous-picture autofocus keeps refocusing as the
                // distance to the code changes.
                session.setRepeatingRequest(builder.build(), CaptureCallback(), backgroundHandler)
            }.onFailure { failWith(it.message ?: "Could not start preview") }
        }
        override fun onConfigureFailed(session: CameraCaptureSession) {
            failWith("Capture session configuration failed")
        }
    }

    private inner class CaptureCallback : CameraCaptureSession.CaptureCallback() {
        /**
         * Per-frame capture results are not used. Decoding is driven only by the ImageReader.
         */
        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult,
        ) = Unit
    }

    private inner class ImageReaderListener : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader) {
            // `acquireLatestImage` skips any backlog — only the freshest
            // frame is decoded.
            val image = runCatching { reader.acquireLatestImage() }.getOrNull() ?: return
            // getAndSet claims the decoder atomically. A frame that arrives while another is
            // decoding is closed at once, so the reader's two buffers are not both held.
            if (busy.getAndSet(true)) {
                image.close(); return
            }
            // Runs on the main thread. busy is cleared first so the next frame can be taken even
            // when this one held no barcode.
            decodeAsync(image) { result, format ->
                busy.set(false)
                image.close()
                // A null result means nothing was found in this frame, and scanning continues with
                // the next one.
                if (result != null && finished.compareAndSet(false, true)) {
                    ScanResultBus.deliver(
                        sessionId,
                        Result.success(ZebraRawPayload(result)),
                    )
                    dismissAllowingStateLoss()
                }
            }
        }

        private fun decodeAsync(
            image: android.media.Image,
            onResult: (com.google.zxing.Result?, String?) -> Unit,
        ) {
            // Holder.EXECUTOR has one thread shared by every scanner instance, so decodes never
            // overlap, even across fragments.
            Holder.EXECUTOR.execute {
                val result = runCatching {
                    val plane = image.planes[0]
                    // Only the Y plane is read, because luminance is all the decoder needs; the U
                    // and V planes are ignored.
                    val data = ByteArray(plane.buffer.remaining())
                    plane.buffer[data]
                    val width = image.width
                    val height = image.height
                    // rowStride counts the bytes per row, including any padding past width.
                    val pitchRem = plane.rowStride - width
                    val stripped = if (pitchRem == 0) data else {
                        // Y plane may have row padding — strip it so
                        // PlanarYUVLuminanceSource sees a contiguous
                        // width*height buffer it can index.
                        val out = ByteArray(width * height)
                        // For example, with width 1280 and rowStride 1344, 1280 bytes are copied
                        // from offsets 0, 1344, 2688… into 0, 1280, 2560…, dropping 64 padding
                        // bytes per row.
                        for (r in 0 until height) {
                            System.arraycopy(
                                data, r * plane.rowStride,
                                out, r * width, width,
                            )
                        }
                        out
                    }
                    // The crop covers the whole frame with no horizontal flip, so every pixel is
                    // searched, not just the area under the reticle.
                    val source = com.google.zxing.PlanarYUVLuminanceSource(
                        stripped, width, height,
                        0, 0, width, height, false,
                    )
                    val bitmap = BinaryBitmap(HybridBinarizer(source))
                    // Any exception from decode, including finding no code, becomes a null result
                    // through getOrNull.
                    decoderHolder.value.decode(bitmap)
                }.getOrNull()
                // The result is posted to the main looper because the callback touches fragment
                // state and dismisses the dialog.
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    // The format argument is always null here.
                    onResult(result, null)
                }
            }
        }
    }

    private object Holder {
        /**
         * Being a daemon thread, the decode thread does not keep the process alive on its own.
         */
        val EXECUTOR = Executors.newSingleThreadExecutor { r ->
            Thread(r, "InAppScannerDecode").apply { isDaemon = true }
        }
    }

    companion object {
        // Reticle square size in dp.
        const val RETICLE_SIZE_DP = 240

        /**
         * Registers a pending scan under a fresh token and suspends until the scanner dialog
         * delivers it; the UiThreadRunnable of kind 1 opens the dialog, kind 0 dismisses it when
         * the caller is cancelled. The decoded text is the result.
         */
        suspend fun scan(activity: FragmentActivity): Result<String> {
            val token = ScanResultBus.nextId.incrementAndGet()
            val pending = CompletableDeferred<Result<ZebraRawPayload>>()
            ScanResultBus.pendingScans[token] = pending
            val request = ScanRequest(token, pending)
            return ScanResultBus.runScoped(
                request,
                UiThreadRunnable(activity, request, 0),
                UiThreadRunnable(activity, request, 1),
            ).map { it.text }
        }

        /**
         * Size within 1920x1080 whose area is closest to 1280x720; falls back
         * to the first size, or 1280x720 when there are none.
         */
        fun Array<Size>.chooseSize(): Size {
            // For example, with outputs 3840x2160, 1920x1080, 1280x720 and 640x480, the first is
            // filtered out and 1280x720 wins with an area difference of 0 from the 921600 target.
            val target = 1280 * 720
            // If nothing fits within 1920x1080, the first reported size is used even when it is
            // larger. An empty array yields 1280x720.
            return filter { it.width <= 1920 && it.height <= 1080 }
                .minByOrNull { kotlin.math.abs(it.width * it.height - target) }
                ?: this.firstOrNull()
                ?: Size(1280, 720)
        }

        /** dp -> px. */
        fun Context.dp(value: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(),
                resources.displayMetrics).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // Stretches the window to the whole screen instead of letting it wrap its content.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Don't fall asleep mid-scan.
            addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        // A back press or outside touch cancels the dialog, and failWith reports this to the
        // caller as a failure.
        failWith("Scan cancelled.")
    }
}
