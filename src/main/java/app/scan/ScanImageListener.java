/*
 * Turns camera frames from an ImageReader into barcode scan requests for BarcodeScannerFragment. A
 * frame is dropped unless the fragment is unfinished and this call wins the busy flag. The frame
 * is then given a rotation that matches the display and wrapped either as a rotated bitmap (JPEG)
 * or as the raw image with its rotation (YUV_420_888). It is reported through zzmu.zza with its
 * format, size and rotation, then passed to the object held in scannerHolder. Success goes to a
 * DispatchingFunction of kind 21 on the fragment, and the completion listener closes the image and
 * clears busy, because this method does neither on that path.
 */
package app.scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.media.ImageReader;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import app.dispatch.DispatchingFunction;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_common.zzms;
import com.google.android.gms.internal.mlkit_vision_common.zzmu;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.common.internal.ImageConvertUtils;
import com.google.mlkit.vision.barcode.BarcodeScanner;

public final class ScanImageListener implements ImageReader.OnImageAvailableListener {
    public final BarcodeScannerFragment fragment;

    public ScanImageListener(BarcodeScannerFragment barcodeScannerFragment) {
        this.fragment = barcodeScannerFragment;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public final void onImageAvailable(ImageReader imageReader) {
        Image acquireLatestImage = imageReader.acquireLatestImage();
        // acquireLatestImage returns null when no new frame is queued, so there is nothing to scan
        // or close.
        if (acquireLatestImage == null) {
            return;
        }
        BarcodeScannerFragment barcodeScannerFragment = this.fragment;
        // drop the frame once scanning has finished or while another frame is being processed
        if (barcodeScannerFragment.finished.get() || !barcodeScannerFragment.busy.compareAndSet(false, true)) {
            acquireLatestImage.close();
            return;
        }
        Activity activity = barcodeScannerFragment.getActivity();
        WindowManager windowManager;
        Display defaultDisplay;
        int rotation;
        // Without an attached activity, window manager or display, the display rotation counts as
        // 0.
        if (activity != null && (windowManager = activity.getWindowManager()) != null && (defaultDisplay = windowManager.getDefaultDisplay()) != null) {
            rotation = defaultDisplay.getRotation();
        } else {
            rotation = 0;
        }
        // image rotation relative to the current display orientation
        int rotationDegrees = (barcodeScannerFragment.sensorOrientation - (rotation != 0 ? rotation != 1 ? rotation != 2 ? rotation != 3 ? 0 : 270 : 180 : 90 : 0) + 360) % 360;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        InputImage.b(rotationDegrees);
        Preconditions.checkArgument(acquireLatestImage.getFormat() == 256 || acquireLatestImage.getFormat() == 35, "Only JPEG and YUV_420_888 are supported now");
        InputImage inputImage;
        Image.Plane[] planes = acquireLatestImage.getPlanes();
        int limit;
        // JPEG frames are decoded and rotated into a bitmap up front, while YUV frames keep their
        // pixels and carry rotationDegrees alongside.
        if (acquireLatestImage.getFormat() == 256) {
            limit = acquireLatestImage.getPlanes()[0].getBuffer().limit();
            Preconditions.checkArgument(acquireLatestImage.getFormat() == 256, "Only JPEG is supported now");
            Image.Plane[] planes2 = acquireLatestImage.getPlanes();
            if (planes2 == null || planes2.length != 1) {
                throw new IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane");
            }
            ByteBuffer buffer = planes2[0].getBuffer();
            ((Buffer) buffer).rewind();
            int remaining = buffer.remaining();
            byte[] bytes = new byte[remaining];
            buffer.get(bytes);
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, remaining);
            Bitmap rotateBitmap = ImageConvertUtils.zza(decodeByteArray, rotationDegrees, decodeByteArray.getWidth(), decodeByteArray.getHeight());
            inputImage = new InputImage(rotateBitmap);
        } else {
            for (Image.Plane plane : planes) {
                if (plane.getBuffer() != null) {
                    ((Buffer) plane.getBuffer()).rewind();
                }
            }
            int width = acquireLatestImage.getWidth();
            int height = acquireLatestImage.getHeight();
            inputImage = new InputImage(acquireLatestImage, width, height, rotationDegrees);
            // For YUV the reported size is 1.5 times the first plane's limit, so 307200 becomes
            // 460800. For JPEG it is the single plane's limit.
            limit = (acquireLatestImage.getPlanes()[0].getBuffer().limit() * 3) / 2;
        }
        zzms visionCommon = zzms.zzb("vision-common");
        int format = acquireLatestImage.getFormat();
        zzmu.zza(visionCommon, format, 5, elapsedRealtime, acquireLatestImage.getHeight(), acquireLatestImage.getWidth(), limit, rotationDegrees);
        BarcodeScanner scanner = (BarcodeScanner) barcodeScannerFragment.scannerHolder.getValue();
        scanner.process(inputImage).addOnSuccessListener(new DispatchingFunction(barcodeScannerFragment, 21)::invoke).addOnCompleteListener(task -> {
            acquireLatestImage.close();
            barcodeScannerFragment.busy.set(false);
        });
    }
}
