/*
 * Draws a grid as a black-and-white bitmap and lays out a printable menu poster around it.
 * createMenuPoster stacks these down a 1165 by 1654 canvas: the shop name, a fixed heading, the
 * bitmap from createQrBitmap and the menu URL. Long lines go through drawFittedText to fit.
 * validateQrContent runs the same grid call, so content can be checked before drawing.
 */
package app.menu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeGenerator {

    /**
     * Blank content throws IllegalArgumentException, so a blank menuUrl also makes
     * createMenuPoster throw. The bitmap's dimensions come from the returned grid's a and b, not
     * directly from size.
     */
    fun createQrBitmap(size: Int, content: String): Bitmap {
        if (content.isBlank()) {
            throw IllegalArgumentException("QR content cannot be blank.")
        }
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, null)
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                // Rows are stored one after another, so cell (x, y) lands at index y * w + x. A
                // true a(x, y) gives a black pixel.
                pixels[y * w + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    fun createMenuPoster(shopName: String, menuUrl: String): Bitmap {
        val width = 1165
        val height = 1654
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        
        // Title text
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textSize = 86f
        }
        
        // Subtitle
        val scanPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textSize = 130f
        }
        
        // Footer text
        val footerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT
            textSize = 46f
        }

        val centerX = width / 2f
        var currentY = 120f + 83.2f

        // Draw shop name, shrunk to fit the width
        val safeShopName = if (shopName.isBlank()) "Our Menu" else shopName
        drawFittedText(canvas, safeShopName, titlePaint, currentY, width - 186.4f)
        currentY += 150f

        // Draw Scan to Order
        canvas.drawText("Scan to Order", centerX, currentY, scanPaint)
        currentY += 90f

        // Draw Square QR code
        val qrSize = (width - 186.4f).toInt()
        val qrBitmap = createQrBitmap(qrSize, menuUrl)
        val left = (width - qrSize) / 2f
        canvas.drawBitmap(qrBitmap, left, currentY, null)
        // qrSize is 978.6 truncated to 978, and left is (1165 - 978) / 2 = 93.5. With the bitmap's
        // top at y 443.2, the footer baseline falls at 1511.2 and the URL at 1573.2, inside the
        // 1654 height.
        currentY += qrSize + 90f

        // Draw bottom instruction and URL
        canvas.drawText("Point your phone camera at the code", centerX, currentY, footerPaint)
        currentY += 62f
        drawFittedText(canvas, menuUrl, footerPaint, currentY, width - 186.4f)

        return bitmap
    }

    // Shrinks the paint's text size (not below 18) until the text fits maxWidth, then draws it centered
    fun drawFittedText(canvas: Canvas, text: String, paint: Paint, y: Float, maxWidth: Float) {
        val bounds = Rect()
        // The size drops in steps of 2 from its starting value: 86 for the title, 46 for the
        // footer. It can fall to 18 at most, and text still too wide at 18 is drawn anyway. The
        // reduced size stays on the paint after the call.
        while (paint.textSize > 18f) {
            paint.getTextBounds(text, 0, text.length, bounds)
            if (bounds.width() <= maxWidth) {
                break
            }
            paint.textSize -= 2f
        }
        // Centres on x 582.5, half of the poster's 1165 width, whatever the canvas size.
        canvas.drawText(text, 1165 / 2f, y, paint)
    }

    fun validateQrContent(content: String): Result<Unit> {
        if (content.isBlank()) {
            return Result.failure(IllegalArgumentException("QR content cannot be blank."))
        }
        return try {
            // Any throwable from the 640 by 640 call becomes a failure, and the call's result is
            // discarded.
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 640, 640, null)
            Result.success(Unit)
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }
    }
}
