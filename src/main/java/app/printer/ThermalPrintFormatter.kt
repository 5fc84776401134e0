/*
 * Turns receipt, kitchen-ticket and day-end data into fixed-width text, and draws lines, item rows
 * and 384×224 product labels into bitmaps that it packs into one-bit printer data. Text output is
 * built from charsPerLine, sanitizeText, formatLeftRight and centerText, which mark centred lines
 * with a [[CENTER:...]] tag instead of padding them. Bitmap output runs through renderLine and
 * renderItemRow for receipts, and through buildProductLabel and its draw helpers for labels.
 * Finished images become an ESC/POS raster command via toEscPosRaster, or a TSPL job via
 * toLabelBitmap, packMonochromeBits and then wrapTsplCommand. The object holds no mutable state;
 * every paint and bitmap is created per call.
 */
package app.printer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import app.currency.CurrencyFormatter
import app.menu.PaymentUtils.formatCurrencyAmount
import app.menu.PaymentUtils.formatQuantity
import app.model.CartItem
import app.model.ZReportData
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType as QrEncodeHint
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel as ErrorCorrection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

object ThermalPrintFormatter {
    // Byte capacities per QR version at error correction level M.
    @JvmField
    val QR_BYTE_CAPACITY_M = intArrayOf(
        14, 26, 42, 62, 84, 106, 122, 152, 180, 213, 251, 287, 331, 362, 412, 450, 504, 560,
        624, 666, 711, 779, 857, 911, 997, 1059, 1125, 1190, 1264, 1370, 1452, 1538, 1628, 1722, 1809, 1911, 1989,
        2099, 2213, 2331,
    )

    /**
     * Any width of 80 mm or more gets 48 columns and anything narrower, including zero or negative
     * values, gets 32; the same 80 mm cut-off picks 576 or 384 dots in the bitmap methods.
     */
    fun charsPerLine(paperWidthMm: Int): Int = if (paperWidthMm >= 80) {
        48
    } else {
        32
    }

    /**
     * Crops to the smallest box holding every ink pixel, reading each pixel with getPixel, so the
     * cost grows with width × height. A bitmap with no ink, or with ink touching all four edges,
     * is returned as the same instance. Otherwise a new bitmap is returned and the caller owns
     * both.
     */
    fun trimBitmap(bitmap: Bitmap): Bitmap {
        var minX = bitmap.width - 1
        var minY = bitmap.height - 1
        var maxX = 0
        var maxY = 0
        var hasInk = false

        // A pixel counts as ink only if its alpha is at least 40 of 255 and its weighted luminance
        // is below 245, so faint shadows and near-white noise do not widen the crop.
        fun isInk(pixel: Int): Boolean {
            val alpha = pixel ushr 24
            if (alpha < 40) return false
            val r = (pixel shr 16) and 0xFF
            val g = (pixel shr 8) and 0xFF
            val b = pixel and 0xFF
            val luminance = 0.299f * r + 0.587f * g + 0.114f * b
            return luminance < 245f
        }

        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                if (isInk(bitmap.getPixel(x, y))) {
                    hasInk = true
                    minX = minOf(minX, x)
                    minY = minOf(minY, y)
                    maxX = maxOf(maxX, x)
                    maxY = maxOf(maxY, y)
                }
            }
        }

        // The original bitmap is returned unchanged when nothing would be cut away
        val isFullSize = minX == 0 && minY == 0 &&
            maxX == bitmap.width - 1 && maxY == bitmap.height - 1
        // minX starts at width-1 and maxX at 0, so these bounds mean something only once hasInk is
        // true; createBitmap is reached only for a real, non-empty box smaller than the source.
        return if (hasInk && minX <= maxX && minY <= maxY && !isFullSize) {
            Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1)
        } else {
            bitmap
        }
    }

    /**
     * Rewrites text into plain characters for printer fonts: the rupee sign becomes "Rs. ", the
     * typographic marks below become ASCII, and no-break spaces become ordinary spaces. Applying
     * it twice gives the same result, which matters because centerText re-sanitizes text that
     * wrapText has already cleaned.
     */
    fun sanitizeText(text: String): String {
        // Strips the Unicode directional marks, embeddings, overrides and isolates, which take no
        // width but would throw off character counting.
        val withoutInvisibleFormatting = text
            .replace("₹", "Rs. ")
            .replace(Regex("[\\u200E\\u200F\\u202A-\\u202E\\u2066-\\u2069]"), "")
        return withoutInvisibleFormatting
            .replace("•", "-")
            .replace("’", "'")
            .replace("‘", "'")
            .replace("“", "\"")
            .replace("”", "\"")
            .replace("—", "-")
            .replace("–", "-")
            .replace("\u00A0", " ")
    }

    /**
     * Puts left at the start and right at the end of one line of charsPerLine characters. The
     * right text is kept first and the left text is cut to fit. On 58 mm: "Cash" plus "250.00"
     * gives a gap of 32-4-6 = 22 spaces.
     */
    fun formatLeftRight(paperWidthMm: Int, left: String, right: String): String {
        val width = charsPerLine(paperWidthMm)
        val safeRight = sanitizeText(right).take(width)
        // The left text always keeps at least one character. If the right text fills all 32
        // columns, the result is 1 + 1 + 32 = 34 characters, wider than the line.
        val safeLeft = sanitizeText(left).take((width - safeRight.length - 1).coerceAtLeast(1))
        // Clamping the gap to one space keeps the two texts apart even when their lengths leave no
        // room.
        val gap = (width - safeLeft.length - safeRight.length).coerceAtLeast(1)
        return safeLeft + " ".repeat(gap) + safeRight
    }

    /**
     * Centring is not done with spaces. The trimmed text, cut to the line width, is wrapped in a
     * [[CENTER:...]] tag, so the returned string is longer than the visible text. Blank input
     * gives "" rather than an empty tag.
     */
    fun centerText(paperWidthMm: Int, value: String): String {
        val width = charsPerLine(paperWidthMm)
        val trimmed = sanitizeText(value).trim().take(width)
        if (trimmed.isEmpty()) return ""
        return "[[CENTER:$trimmed]]"
    }

    /**
     * Greedy word wrap in which every output line is a centerText tag. Runs of whitespace collapse
     * to single spaces, and blank input gives an empty list.
     */
    fun wrapText(paperWidthMm: Int, value: String): List<String> {
        val width = charsPerLine(paperWidthMm)
        val cleaned = sanitizeText(value).trim()
        if (cleaned.isEmpty()) return emptyList()
        // Text that already fits comes back as one tagged line without splitting, so its inner
        // spacing is kept.
        if (cleaned.length <= width) return listOf(centerText(paperWidthMm, cleaned))

        // On 58 mm, a 70-character word with no spaces is split by chunked(32) into lines of 32,
        // 32 and 6 characters, and the next word starts a fresh line.
        val words = cleaned.split(Regex("\\s+"))
        val lines = mutableListOf<String>()
        val current = StringBuilder()
        words.forEach { word ->
            if (current.isEmpty()) {
                // A word longer than the width is only emitted as chunks while the buffer is
                // empty. Each chunk becomes its own line and the buffer stays empty afterwards.
                if (word.length > width) {
                    word.chunked(width).forEach { chunk -> lines += centerText(paperWidthMm, chunk) }
                } else {
                    current.append(word)
                }
            } else if (current.length + 1 + word.length <= width) {
                current.append(" ").append(word)
            } else {
                // When the word does not fit, the current line is flushed before that word starts
                // a new one or is chunked.
                lines += centerText(paperWidthMm, current.toString())
                current.clear()
                if (word.length > width) {
                    word.chunked(width).forEach { chunk -> lines += centerText(paperWidthMm, chunk) }
                } else {
                    current.append(word)
                }
            }
        }
        // The last partly filled line is flushed after the loop, or it would be lost.
        if (current.isNotEmpty()) {
            lines += centerText(paperWidthMm, current.toString())
        }
        return lines
    }

    /**
     * Builds the kitchen ticket as newline-separated text: a header, table and type, the time, the
     * ticket number and item count, an item/quantity table with modifiers and variants, an
     * optional note and a footer. Item names are cut to fit, but modifier, variant and note lines
     * are added without sanitizing or truncating.
     */
    fun formatKitchenTicket(
        tableName: String?,
        orderType: String,
        ticketNumber: String,
        items: List<CartItem>,
        paperWidthMm: Int,
        note: String?
    ): String {
        val width = charsPerLine(paperWidthMm)
        val divider = "-".repeat(width)
        val doubleDivider = "=".repeat(width)
        // The time is the device's current clock in 12-hour form with the default locale's AM/PM
        // text; it is not a time stored with the order.
        val timeStr = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date())

        // trim() on the finished string drops the final newline and the blank line before the
        // footer never ends up at the edges.
        return buildString {
            // Header
            appendLine(doubleDivider)
            appendLine(centerText(paperWidthMm, "*** KITCHEN ORDER TICKET ***"))
            appendLine(doubleDivider)

            // Table or Order Type
            if (!tableName.isNullOrBlank()) {
                appendLine(centerText(paperWidthMm, "TABLE: $tableName"))
            }
            appendLine(formatLeftRight(paperWidthMm, "Type: ${orderType.uppercase()}", "Time: $timeStr"))
            appendLine(formatLeftRight(paperWidthMm, "Ticket #: $ticketNumber", "Items: ${items.size}"))

            // The column header that follows pads ITEM to width-6 and right-aligns QTY in 6
            // characters, filling exactly one line width.
            appendLine(divider)

            // Items with modifiers
            appendLine("${"ITEM".padEnd(width - 6)}${"QTY".padStart(6)}")
            appendLine(divider)
            items.forEach { item ->
                val quantity = item.quantity
                val variant = item.variantName
                val name = item.modifiers
                val itemName = item.productName
                // formatQuantity receives the unit, so how a fractional or weighed quantity is
                // written depends on it. The local names charge and name hold the quantity text
                // and the modifier list.
                val charge = formatQuantity(quantity, item.measurementUnit)
                val qtyText = "x$charge"
                // The name column takes whatever the quantity text and one space leave. For "x2"
                // on 58 mm that is 32-2-1 = 29 characters, so the row is 29 + 1 + 2 = 32.
                val nameWidth = (width - qtyText.length - 1).coerceAtLeast(1)
                val displayName = itemName.take(nameWidth)
                // padStart to the quantity text's own length adds nothing; the column lines up
                // because the name is padded to nameWidth.
                appendLine("${displayName.padEnd(nameWidth)} ${qtyText.padStart(qtyText.length)}")

                // Modifiers on separate lines
                if (name.isNotEmpty()) {
                    // Each modifier gets its own indented "+" line under the item, ahead of the
                    // variant line.
                    name.forEach { mod ->
                        appendLine("  + ${mod.modifierName}")
                    }
                }

                // Variant
                if (!variant.isNullOrBlank()) {
                    appendLine("  [${variant}]")
                }
            }

            appendLine(divider)

            // Note/Instructions
            if (!note.isNullOrBlank()) {
                // The note and its closing divider appear only when a non-blank note is given.
                appendLine("NOTE: $note")
                appendLine(divider)
            }

            // Footer
            appendLine()
            appendLine(centerText(paperWidthMm, "--- Order Placed ---"))
        }.trim()
    }

    /**
     * Wraps StaticLayout.Builder with normal alignment, no extra spacing and includePad off, so
     * the layout height is only the line heights; drawProductText relies on this height when
     * fitting. A null maxLines allows any number of lines with no ellipsis.
     */
    fun buildTextLayout(
        text: String,
        paint: TextPaint,
        width: Int,
        maxLines: Int?,
    ): StaticLayout {
        val builder = StaticLayout.Builder.obtain(
            text,
            0,
            text.length,
            paint,
            width.coerceAtLeast(1),
        )
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1f)
            .setIncludePad(false)

        // With a limit, lines beyond maxLines are dropped and the last shown line ends in an
        // ellipsis.
        if (maxLines != null) {
            builder.setMaxLines(maxLines)
            builder.setEllipsize(TextUtils.TruncateAt.END)
        }

        return builder.build()
    }

    /**
     * Builds the Z-report text from ZReportData: the shop header and period, a sales breakdown by
     * payment type, then the cash drawer with an optional counted-cash check. Amounts are
     * formatted but never summed here; the expected cash and the variance come from the report as
     * given.
     */
    fun formatDayEndReport(
        report: ZReportData,
        paperWidthMm: Int,
    ): String {
        val w = charsPerLine(paperWidthMm)
        val line = "-".repeat(w)
        val double = "=".repeat(w)
        // Opening and closing times are epoch milliseconds shown in the default locale and time
        // zone.
        val fmt = SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault())

        return buildString {
            appendLine(double)
            // A blank shop name prints as "STORE", in upper case like real names.
            appendLine(centerText(paperWidthMm, report.shopName.ifBlank { "STORE" }.uppercase()))
            appendLine(centerText(paperWidthMm, "*** DAY-END Z-REPORT ***"))
            appendLine(double)
            appendLine(formatLeftRight(paperWidthMm, "Opened:", fmt.format(Date(report.openedAt))))
            appendLine(formatLeftRight(paperWidthMm, "Closed:", fmt.format(Date(report.closedAt))))
            appendLine(formatLeftRight(paperWidthMm, "Sales:", report.saleCount.toString()))
            appendLine(line)

            // Only upiLabel is used from this call; it supplies the label for the
            // upiSales row.
            val currency = CurrencyFormatter.createProfile()

            val cashSales = report.cashSales

            appendLine(centerText(paperWidthMm, "SALES BREAKDOWN"))
            appendLine(formatLeftRight(paperWidthMm, "Total sales", formatCurrencyAmount(report.totalSales)))
            appendLine(formatLeftRight(paperWidthMm, "  Cash", formatCurrencyAmount(cashSales)))
            appendLine(formatLeftRight(paperWidthMm, "  ${currency.upiLabel}", formatCurrencyAmount(report.upiSales)))
            appendLine(formatLeftRight(paperWidthMm, "  Card", formatCurrencyAmount(report.cardSales)))
            appendLine(formatLeftRight(paperWidthMm, "  Customer Dues", formatCurrencyAmount(report.duesCredit)))
            appendLine(line)

            appendLine(centerText(paperWidthMm, "CASH DRAWER"))
            appendLine(formatLeftRight(paperWidthMm, "Opening float", formatCurrencyAmount(report.openingFloat)))
            appendLine(formatLeftRight(paperWidthMm, "+ Cash sales", formatCurrencyAmount(cashSales)))
            // The credit-cash row is left out when the amount is below half a cent, so a zero or
            // tiny rounding value does not add a line.
            if (report.creditCollectedCash >= 0.005) {
                appendLine(formatLeftRight(paperWidthMm, "+ Credit cash", formatCurrencyAmount(report.creditCollectedCash)))
            }
            appendLine(formatLeftRight(paperWidthMm, "- Refunds", formatCurrencyAmount(report.cashRefunds)))
            appendLine(formatLeftRight(paperWidthMm, "- Cash expenses", formatCurrencyAmount(report.cashExpenses)))
            // Expected cash is printed from the report and is not recomputed from the rows above
            // it.
            appendLine(formatLeftRight(paperWidthMm, "= Expected cash", formatCurrencyAmount(report.expectedCash)))
            // The counted cash and the variance rows appear only when countedCash is set; a null
            // variance is then treated as zero and prints BALANCED.
            report.countedCash?.let { counted ->
                appendLine(formatLeftRight(paperWidthMm, "Counted cash", formatCurrencyAmount(counted)))
                val variance = report.variance ?: 0.0
                // A 0.009 dead band absorbs floating-point noise. A variance of -12.5 prints
                // SHORTAGE with 12.5 formatted, and +0.004 prints BALANCED. The sign sets the
                // label and the absolute value is printed.
                val label = when {
                    variance < -0.009 -> "SHORTAGE"
                    variance > 0.009 -> "EXCESS"
                    else -> "BALANCED"
                }
                appendLine(formatLeftRight(paperWidthMm, label, formatCurrencyAmount(kotlin.math.abs(variance))))
            }

            appendLine(double)
            appendLine(centerText(paperWidthMm, "--- End of Report ---"))
        }.trim()
    }

    /**
     * True when any UTF-16 unit is above 0x7F, which includes both halves of a surrogate pair, so
     * any emoji or non-Latin letter counts.
     */
    fun hasNonAscii(text: String): Boolean {
        return text.any { it.code > 0x7F }
    }

    /**
     * Draws the price as white text on a black rounded badge, shrinking the text to fit the bounds.
     */
    fun drawPriceBadge(
        canvas: Canvas,
        text: String,
        bounds: LabelBounds,
        textSize: Float,
        minTextSize: Float,
        minBadgeWidth: Float,
    ) {
        val right = bounds.right
        val left = bounds.left
        // Leaves 14 px of padding on each side of the text. For the label's 190 px price bounds
        // this gives a 162 px text target.
        val maxTextWidth = right - left - 28f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            isFakeBoldText = true
            textAlign = Paint.Align.CENTER
        }
        // Steps the size down 1 px at a time from textSize and stops at the first size that fits;
        // the loop is skipped if textSize already starts below minTextSize.
        var size = textSize
        while (size >= minTextSize) {
            paint.textSize = size
            if (paint.measureText(text) <= maxTextWidth) break
            size -= 1f
        }
        // If nothing fit, the size is pinned at minTextSize and the width is handled by the
        // horizontal squeeze below.
        if (size < minTextSize) {
            paint.textSize = minTextSize
        }
        val measured = paint.measureText(text)
        // The squeeze allows 8 px of padding on each side, more room than the size search had. It
        // narrows glyphs to no less than 65%, so very long prices can still be wider than the
        // bounds.
        val fitWidth = right - left - 16f
        if (measured > fitWidth && fitWidth > 0f) {
            paint.textScaleX = (fitWidth / measured).coerceIn(0.65f, 1f)
        }
        val scaledWidth = paint.textScaleX * paint.measureText(text)
        // coerceIn throws when minBadgeWidth exceeds the bounds width, so callers must keep it
        // smaller; buildProductLabel passes 148 against 190.
        val badgeWidth = (scaledWidth + 28f).coerceIn(minBadgeWidth, right - left)
        // The badge is anchored to the left edge of the bounds and grows rightwards; it is not
        // centred in them.
        val badge = RectF(left, bounds.top, badgeWidth + left, bounds.bottom)
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(badge, 10f, 10f, fillPaint)
        val metrics = paint.fontMetrics
        // Offsetting by half of ascent+descent puts the visual middle of the glyphs on the badge's
        // vertical centre, whatever the font size.
        val baseline = badge.centerY() - (metrics.ascent + metrics.descent) / 2f
        canvas.drawText(text, badge.centerX(), baseline, paint)
    }

    /**
     * Draws a QR code for [content] in the right half of the label; nothing is drawn if encoding fails.
     */
    fun drawQrCode(canvas: Canvas, content: String, errorCorrection: ErrorCorrection) {
        // Any exception from encodeQr makes the method return before drawing anything, so the
        // label is simply left without a code.
        val matrix = runCatching {
            QRCodeWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                0,
                0,
                mapOf(
                    QrEncodeHint.MARGIN to 0,
                    QrEncodeHint.ERROR_CORRECTION to errorCorrection,
                ),
            )
        }.getOrNull() ?: return

        val matrixWidth = matrix.width
        val safeWidth = matrixWidth.coerceAtLeast(1)
        // Module size is a whole number of pixels, floor(150 / matrix width), and at least 1. A
        // 21-module matrix gets 7 px modules, 147 px in all.
        val moduleSize = (150 / safeWidth).coerceAtLeast(1)
        // Centres the code in a 154 px column starting at x = 222. For 147 px that gives left = 3
        // + 222 = 225. A matrix wider than 154 modules makes the offset negative, and the code
        // then extends left past x = 222.
        val left = (154 - safeWidth * moduleSize) / 2 + 222
        // Anti-aliasing is off so every module is a solid block with hard edges after the one-bit
        // threshold.
        val paint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.FILL
            isAntiAlias = false
        }
        val rect = Rect()
        for (row in 0 until matrix.height) {
            // Rows start 16 px from the top. A 147 px code ends at y = 163, above the scan prompt,
            // which starts at 176.
            val top = row * moduleSize + 16
            for (col in 0 until matrixWidth) {
                if (matrix.get(col, row)) {
                    val x = col * moduleSize + left
                    rect.set(x, top, x + moduleSize, top + moduleSize)
                    canvas.drawRect(rect, paint)
                }
            }
        }
    }

    /**
     * Draws a grey rounded box with a scan-frame icon followed by [text].
     */
    fun drawScanPrompt(canvas: Canvas, bounds: LabelBounds, text: String) {
        val left = bounds.left
        val top = bounds.top
        val right = bounds.right
        val bottom = bounds.bottom
        val background = RectF(left, top, right, bottom)
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFEEEEEE.toInt()
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(background, 8f, 8f, backgroundPaint)

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            isFakeBoldText = true
            textSize = 13f
        }
        // The label text shrinks in 0.5 steps from 13 down to 8 until it is at most 112 px wide;
        // at 8 it is drawn even if still wider.
        while (textPaint.textSize > 8f && textPaint.measureText(text) > 112f) {
            textPaint.textSize = (textPaint.textSize - 0.5f).coerceAtLeast(8f)
        }

        // The 16 px icon, a 5 px gap and the text are centred together as one group, hence text
        // width + 21. In a 222..376 box with 100 px of text, the icon starts at 299 - 60.5 =
        // 238.5.
        val iconLeft = (left + right) / 2f - (textPaint.measureText(text) + 21f) / 2f
        val iconTop = (top + bottom) / 2f - 8f
        // The frame is inset 1 px inside the 16 px icon square so the 2 px stroke stays within it.
        val frameLeft = iconLeft + 1f
        val frameTop = iconTop + 1f
        val iconRight = iconLeft + 16f
        val frameRight = iconRight - 1f
        val frameBottom = iconTop + 16f - 1f

        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 2f
            strokeCap = Paint.Cap.BUTT
            strokeJoin = Paint.Join.MITER
        }
        // Four corner brackets of the scan frame
        val path = Path()
        // Each bracket is an open path with two 4.2 px arms meeting at a corner. moveTo between
        // corners keeps the four brackets unconnected.
        val topArmEnd = frameTop + 4.2f
        path.moveTo(frameLeft, topArmEnd)
        path.lineTo(frameLeft, frameTop)
        val leftArmEnd = frameLeft + 4.2f
        path.lineTo(leftArmEnd, frameTop)
        val rightArmStart = frameRight - 4.2f
        path.moveTo(rightArmStart, frameTop)
        path.lineTo(frameRight, frameTop)
        path.lineTo(frameRight, topArmEnd)
        val bottomArmStart = frameBottom - 4.2f
        path.moveTo(frameLeft, bottomArmStart)
        path.lineTo(frameLeft, frameBottom)
        path.lineTo(leftArmEnd, frameBottom)
        path.moveTo(rightArmStart, frameBottom)
        path.lineTo(frameRight, frameBottom)
        path.lineTo(frameRight, bottomArmStart)
        canvas.drawPath(path, strokePaint)

        val metrics = textPaint.fontMetrics
        // The text starts 5 px after the icon and is centred vertically by the same ascent/descent
        // offset used for the icon's box centre.
        canvas.drawText(
            text,
            iconRight + 5f,
            (top + bottom) / 2f - (metrics.ascent + metrics.descent) / 2f,
            textPaint,
        )
    }

    /**
     * Draws the product title, and its second part below it when there is one, at the largest size that fits.
     */
    fun drawProductText(canvas: Canvas, title: String, bounds: LabelBounds, fallbackTitle: String) {
        // Fits text by trying layouts from the largest size downwards and keeping the first that
        // meets the line and height limits. Only the title and subtitle fields that
        // splitProductTitle returns are used, and the result is drawn at the top-left of the
        // bounds without clipping.
        val parts = TitleUtils.splitTitle(title, fallbackTitle)
        val mainText = parts.primary
        val subText = parts.secondary
        val right = bounds.right
        val left = bounds.left
        val top = bounds.top
        val width = (right - left).toInt().coerceAtLeast(1)
        val height = bounds.bottom - top

        val mainPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            isFakeBoldText = true
        }

        // With a subtitle, the title keeps priority: each title size from 25 down to 13 that fits
        // in two lines is tried against every subtitle size from 19 down to 11 before the title
        // shrinks further.
        if (subText != null) {
            val subPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isFakeBoldText = true
            }
            var mainLayout: Layout? = null
            var subLayout: Layout? = null
            var mainSize = 25f
            while (mainSize >= 13f) {
                mainPaint.textSize = mainSize
                val mainCandidate = buildTextLayout(mainText, mainPaint, width, null)
                if (mainCandidate.lineCount <= 2) {
                    // The subtitle gets whatever height is left under the title minus a 2 px gap.
                    // The title's own height is limited only through this value.
                    val remaining = height - mainCandidate.height - 2f
                    var subSize = 19f
                    while (subSize >= 11f) {
                        subPaint.textSize = subSize
                        val subCandidate = buildTextLayout(subText, subPaint, width, null)
                        // A subtitle size is accepted only if it fits in two lines and its height
                        // fits the remaining space.
                        if (subCandidate.lineCount <= 2 && subCandidate.height.toFloat() <= remaining) {
                            mainLayout = mainCandidate
                            subLayout = subCandidate
                            break
                        }
                        subSize -= 1f
                    }
                    // Breaking here keeps the first, largest, title size that found any fitting
                    // subtitle.
                    if (mainLayout != null) break
                }
                mainSize -= 1f
            }
            // When no pair fits, each part falls back to its minimum size with at most two lines
            // and an end ellipsis. The pair can then run below the bounds, since nothing clips it.
            val finalMain = mainLayout ?: run {
                mainPaint.textSize = 13f
                buildTextLayout(mainText, mainPaint, width, 2)
            }
            val finalSub = subLayout ?: run {
                subPaint.textSize = 11f
                buildTextLayout(subText, subPaint, width, 2)
            }
            // StaticLayout draws at the origin, so each layout is placed by translating inside
            // save/restore. The subtitle sits 2 px below the title's actual height.
            canvas.save()
            canvas.translate(left, top)
            finalMain.draw(canvas)
            canvas.restore()
            canvas.save()
            canvas.translate(left, top + finalMain.height + 2f)
            finalSub.draw(canvas)
            canvas.restore()
            return
        }

        // Without a subtitle the title alone may use up to three lines, starting one size larger
        // at 26.
        var size = 26f
        var layout: Layout? = null
        while (size >= 13f) {
            mainPaint.textSize = size
            val candidate = buildTextLayout(mainText, mainPaint, width, null)
            // For the label's title box (190 × 84 px) this picks the largest size whose wrapped
            // height and line count both fit.
            if (candidate.lineCount <= 3 && candidate.height.toFloat() <= height) {
                layout = candidate
                break
            }
            size -= 1f
        }
        // At 13 px with three lines and an ellipsis, anything that still does not fit is cut off
        // with an ellipsis rather than shrunk further.
        val finalLayout = layout ?: run {
            mainPaint.textSize = 13f
            buildTextLayout(mainText, mainPaint, width, 3)
        }
        canvas.save()
        canvas.translate(left, top)
        finalLayout.draw(canvas)
        canvas.restore()
    }

    /**
     * Packs the first 384 × 224 = 86016 pixels, row by row with a stride of 384, into 48 bytes per
     * row, 10752 bytes in all. Extra pixels are ignored and fewer make require throw.
     */
    fun packMonochromeBits(pixels: IntArray): ByteArray {
        require(pixels.size >= 86016) {
            "Expected at least 86016 pixels, got ${pixels.size}"
        }
        val bytesPerLine = 384 / 8
        // Every bit starts at 1, and dark pixels clear their bit. This is the reverse of
        // toEscPosRaster, where a set bit marks a dark dot.
        val data = ByteArray(bytesPerLine * 224) { 0xFF.toByte() }
        for (y in 0 until 224) {
            val rowOffset = y * 384
            for (x in 0 until 384) {
                var pixel = pixels[rowOffset + x]
                val alpha = (pixel ushr 24) and 0xFF
                // Non-opaque pixels are blended onto white first, so fully transparent areas print
                // as paper rather than as their raw RGB.
                if (alpha != 0xFF) {
                    // Blend translucent pixels onto white
                    val inverseAlpha = 0xFF - alpha
                    // Black at alpha 128 gives r = (0·128 + 255·127) / 255 = 127, luminance about
                    // 0.50, so it still prints; at alpha 64 the result is 191, about 0.75, which
                    // stays white.
                    val r = ((((pixel ushr 16) and 0xFF) * alpha) + 0xFF * inverseAlpha) / 0xFF
                    val g = ((((pixel ushr 8) and 0xFF) * alpha) + 0xFF * inverseAlpha) / 0xFF
                    val b = (((pixel and 0xFF) * alpha) + 0xFF * inverseAlpha) / 0xFF
                    pixel = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
                }
                val luminance = 0.299f * ((pixel ushr 16) and 0xFF) +
                    0.587f * ((pixel ushr 8) and 0xFF) +
                    0.114f * (pixel and 0xFF)
                // Pixels darker than 70% of white, a luminance below about 178.5, count as ink.
                if (luminance / 255f < 0.70f) {
                    // The leftmost pixel is the high bit of its byte. For x = 9 the byte index is
                    // 1 and the mask 0x80 >>> 1 = 0x40 is cleared.
                    val index = y * bytesPerLine + (x ushr 3)
                    data[index] = (data[index].toInt() and (0x80 ushr (x and 7)).inv()).toByte()
                }
            }
        }
        return data
    }

    /**
     * Turns tagged receipt text into the ESC/POS bytes a receipt printer takes. The printer is
     * reset first; the store name prints centred in bold at double size (double height only when
     * it would not fit), invoice titles and [[CENTER:...]] lines print centred, the payment link
     * prints as a native QR symbol, footers, item rows and any line with non-ASCII characters
     * print as raster images, and every other line prints as plain text, cut to the line width.
     * Logo lines are skipped here. The paper is fed and cut at the end.
     */
    fun encodeReceipt(content: String, paperWidthMm: Int): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        val columns = charsPerLine(paperWidthMm)
        fun command(vararg bytes: Int) = bytes.forEach { out.write(it) }
        fun text(value: String) {
            out.write(value.toByteArray(Charsets.ISO_8859_1))
            out.write(10)
        }
        fun raster(bitmap: Bitmap) {
            toEscPosRaster(bitmap, paperWidthMm)?.let { out.write(it) }
            bitmap.recycle()
        }
        fun tagged(line: String, tag: String) = line.startsWith(tag) && line.endsWith("]]")
        fun inner(line: String, tag: String) = line.removePrefix(tag).removeSuffix("]]").trim()

        // ESC @ resets the printer to its defaults.
        command(0x1B, 0x40)
        for (line in sanitizeText(content).lines().flatMap { line ->
            if (line.startsWith("[[") || line.length <= columns) listOf(line) else line.chunked(columns)
        }) {
            when {
                line.startsWith("[[LOGO_PATH:") -> Unit
                tagged(line, "[[STORE_NAME:") -> {
                    val name = inner(line, "[[STORE_NAME:")
                    if (hasNonAscii(name)) {
                        raster(renderLine(name, paperWidthMm, 0, true))
                    } else {
                        // ESC a 1 centres, ESC E 1 sets bold, GS ! 0x11 doubles width and height.
                        command(0x1B, 0x61, 1, 0x1B, 0x45, 1)
                        command(0x1D, 0x21, if (name.length * 2 > columns) 0x01 else 0x11)
                        text(name)
                        command(0x1D, 0x21, 0, 0x1B, 0x45, 0, 0x1B, 0x61, 0)
                        out.write(10)
                    }
                }
                tagged(line, "[[INVOICE_TITLE:") || tagged(line, "[[CENTER:") -> {
                    val title = if (line.startsWith("[[CENTER:")) inner(line, "[[CENTER:") else inner(line, "[[INVOICE_TITLE:")
                    if (hasNonAscii(title)) {
                        raster(renderLine(title, paperWidthMm, 0x04, false))
                    } else {
                        command(0x1B, 0x61, 1)
                        text(title)
                        command(0x1B, 0x61, 0)
                    }
                }
                tagged(line, "[[PAYMENT_QR:") -> {
                    val data = inner(line, "[[PAYMENT_QR:").toByteArray(Charsets.UTF_8)
                    if (data.isNotEmpty()) {
                        // The smallest QR version (1..40) whose level-M capacity holds the data
                        // picks the module size, so the symbol fits the printable width.
                        val wide = paperWidthMm >= 80
                        val printableDots = (if (wide) 576 else 384) - 16
                        val version = QR_BYTE_CAPACITY_M.indexOfFirst { data.size <= it }.let { if (it < 0) 40 else it + 1 }
                        val module = (printableDots / (version * 4 + 17)).coerceIn(1, if (wide) 6 else 4)
                        val storeLength = data.size + 3
                        command(0x1B, 0x61, 1)
                        command(0x1D, 0x28, 0x6B, 4, 0, 49, 65, 50, 0)
                        command(0x1D, 0x28, 0x6B, 3, 0, 49, 67, module)
                        command(0x1D, 0x28, 0x6B, 3, 0, 49, 69, 49)
                        command(0x1D, 0x28, 0x6B, storeLength and 0xFF, storeLength shr 8, 49, 80, 48)
                        out.write(data)
                        command(0x1D, 0x28, 0x6B, 3, 0, 49, 81, 48)
                        out.write(10)
                        command(0x1B, 0x61, 0)
                    }
                }
                tagged(line, "[[FOOTER:") -> {
                    inner(line, "[[FOOTER:").split("\n").forEach { row ->
                        if (row.isBlank()) out.write(10) else raster(renderLine(row.trim(), paperWidthMm, 0x04, false))
                    }
                }
                tagged(line, "[[ROW:") -> {
                    val fields = inner(line, "[[ROW:").split(":::")
                    if (fields.size >= 8) {
                        raster(
                            renderItemRow(
                                fields[0], fields[1], fields[2], fields[3],
                                fields[5].toIntOrNull() ?: 3, fields[6].toIntOrNull() ?: 6, fields[7].toIntOrNull() ?: 7,
                                paperWidthMm,
                            )
                        )
                    }
                }
                hasNonAscii(line) -> raster(renderLine(line, paperWidthMm, 0x1C, false))
                else -> text(line)
            }
        }
        // ESC d 4 feeds four lines, GS V 66 0 feeds to the cutter and cuts.
        command(0x1B, 0x64, 4, 0x1D, 0x56, 66, 0)
        return out.toByteArray()
    }

    /**
     * Encodes a bitmap as an ESC/POS raster image command, centered on the paper width.
     * Returns null if encoding fails.
     */
    fun toEscPosRaster(source: Bitmap, paperWidthMm: Int): ByteArray? {
        // Lays the image on a white strip as wide as the paper, 576 or 384 dots, and thresholds it
        // into one row of bytes per dot line after an 8-byte header.
        val paperWidthDots = if (paperWidthMm >= 80) 576 else 384
        return try {
            // Images wider than the paper are scaled down to fit, while narrower ones keep their
            // size; they are never enlarged.
            val outWidth = minOf(source.width, paperWidthDots)
            // The height follows the aspect ratio and is at least 1. A 768 × 300 source on 58 mm
            // becomes 384 × 150.
            val outHeight = (outWidth * source.height.toFloat() / source.width).toInt().coerceAtLeast(1)
            val scaled = if (source.width != outWidth || source.height != outHeight) {
                Bitmap.createScaledBitmap(source, outWidth, outHeight, true)
            } else {
                source
            }
            // The strip always spans the full paper width, so the image centring and the row byte
            // count do not depend on the source width.
            val canvasBitmap = Bitmap.createBitmap(paperWidthDots, outHeight, Bitmap.Config.ARGB_8888)
            val c = Canvas(canvasBitmap)
            c.drawColor(Color.WHITE)
            // A 200 px image on 384 dots is drawn at x = 92.
            c.drawBitmap(scaled, (paperWidthDots - outWidth) / 2f, 0f, Paint(Paint.ANTI_ALIAS_FLAG))

            // 576 / 8 = 72 or 384 / 8 = 48 bytes per row, with no partial byte because both widths
            // are multiples of 8.
            val rowBytes = paperWidthDots / 8
            val totalBytes = rowBytes * outHeight
            val result = ArrayList<Byte>(8 + totalBytes)
            // These four bytes are the ESC/POS raster bit-image command and its mode byte; width
            // and height follow as 16-bit little-endian values.
            result.add(0x1D.toByte())
            result.add(0x76.toByte())
            result.add(0x30.toByte())
            result.add(0x00.toByte())
            // The width field counts bytes, not dots.
            result.add((rowBytes and 0xFF).toByte())
            result.add(((rowBytes shr 8) and 0xFF).toByte())
            // Height is split low byte then high byte, so 300 rows become 0x2C, 0x01; the field
            // cannot hold more than 65535 rows.
            result.add((outHeight and 0xFF).toByte())
            result.add(((outHeight shr 8) and 0xFF).toByte())

            for (y in 0 until outHeight) {
                for (byteIndex in 0 until rowBytes) {
                    var byteVal = 0
                    for (bit in 0 until 8) {
                        val x = byteIndex * 8 + bit
                        if (x < paperWidthDots) {
                            val pixel = canvasBitmap.getPixel(x, y)
                            val r = Color.red(pixel)
                            val g = Color.green(pixel)
                            val b = Color.blue(pixel)
                            val lum = (0.299f * r + 0.587f * g + 0.114f * b) / 255f
                            // The same luminance threshold as packMonochromeBits, so both paths
                            // print the same pixels as dark.
                            if (lum < 0.7f) {
                                // Here a set bit means a dark dot, with the leftmost dot in the
                                // high bit.
                                byteVal = byteVal or (0x80 shr bit)
                            }
                        }
                    }
                    result.add(byteVal.toByte())
                }
            }
            // Only the bitmaps created here are recycled; the caller's source is never recycled.
            if (scaled !== source) scaled.recycle()
            canvasBitmap.recycle()
            result.toByteArray()
        } catch (e: Exception) {
            // Any failure, such as running out of memory for a tall image, is logged and reported
            // to the caller as null.
            Log.e("ThermalPrintFormatter", "Error encoding bitmap to raster", e)
            null
        }
    }

    /**
     * Converts a bitmap to 384x224 one-bit data for the TSPL BITMAP command.
     */
    fun toLabelBitmap(source: Bitmap): ByteArray {
        // Produces 10752 bytes for wrapTsplCommand. A source that is already 384 × 224 is read
        // directly; any other size is letterboxed onto a white 384 × 224 canvas first.
        val normalized = if (
            source.width == 384 &&
            source.height == 224
        ) {
            source
        } else {
            // Fit instead of stretching, keeping the aspect ratio.
            val scale = minOf(
                384f / source.width.coerceAtLeast(1),
                224f / source.height.coerceAtLeast(1),
            )
            // The scale fits both dimensions and can enlarge. A 768 × 224 source gets min(0.5, 1)
            // = 0.5, is drawn at 384 × 112 and centred with 56 px of white above and below.
            val drawnWidth = source.width * scale
            val drawnHeight = source.height * scale
            val left = (384f - drawnWidth) / 2f
            val top = (224f - drawnHeight) / 2f
            val canvasBitmap = Bitmap.createBitmap(
                384,
                224,
                Bitmap.Config.ARGB_8888,
            )
            Canvas(canvasBitmap).apply {
                drawColor(Color.WHITE)
                // FILTER_BITMAP_FLAG smooths the resampling so that thin strokes survive the later
                // threshold better than nearest-pixel sampling would.
                drawBitmap(
                    source,
                    null,
                    RectF(left, top, left + drawnWidth, top + drawnHeight),
                    Paint(Paint.FILTER_BITMAP_FLAG),
                )
            }
            canvasBitmap
        }

        return try {
            // getPixels returns ARGB ints whatever the bitmap's own config, which is the layout
            // packMonochromeBits reads.
            val pixels = IntArray(86016)
            normalized.getPixels(
                pixels,
                0,
                384,
                0,
                0,
                384,
                224,
            )
            packMonochromeBits(pixels)
        } finally {
            // finally recycles the letterbox canvas even if packing throws, and never the caller's
            // source.
            if (normalized !== source) normalized.recycle()
        }
    }

    /**
     * Wrap label image in TSPL/TSPL2 command for direct thermal printing.
     */
    fun wrapTsplCommand(bitmapBytes: ByteArray): ByteArray {
        // The size check ties this method to packMonochromeBits' output: 48 bytes × 224 rows =
        // 10752.
        require(bitmapBytes.size == 10752) {
            "Expected 10752 TSPL bitmap bytes for 384x224, got ${bitmapBytes.size}"
        }
        val bytesPerLine = 384 / 8

        // Declares a 48 × 28 mm label with a 2 mm gap. 384 dots over 48 mm and 224 dots over 28 mm
        // both work out to 8 dots per mm, so the bitmap exactly covers the label. CLS clears the
        // printer's image buffer before the bitmap is placed.
        val header = buildString {
            append("SIZE 48 mm,28 mm\r\n")
            append("GAP 2 mm,0 mm\r\n")
            append("DIRECTION 0\r\n")
            append("REFERENCE 0,0\r\n")
            append("SET TEAR ON\r\n")
            append("CLS\r\n")
            // BITMAP gives x, y, the width in bytes, the height in dots and mode 0. The raw bytes
            // follow straight after the comma with no separator.
            append("BITMAP 0,0,$bytesPerLine,224,0,")
        }
        // The CRLF ends the binary BITMAP data before PRINT asks for one set of one copy.
        val footer = "\r\nPRINT 1,1\r\n"
        // ISO-8859-1 maps each command character to exactly one byte.
        val headerBytes = header.toByteArray(Charsets.ISO_8859_1)
        val footerBytes = footer.toByteArray(Charsets.ISO_8859_1)
        val result = ByteArray(headerBytes.size + bitmapBytes.size + footerBytes.size)
        System.arraycopy(headerBytes, 0, result, 0, headerBytes.size)
        System.arraycopy(bitmapBytes, 0, result, headerBytes.size, bitmapBytes.size)
        System.arraycopy(footerBytes, 0, result, headerBytes.size + bitmapBytes.size, footerBytes.size)
        return result
    }

    /**
     * Draws the label into a 384 × 224 white bitmap. The left column (x 22–212) holds the title, a
     * divider, the optional code row and the price badge; the right column (x 222–376) holds the
     * QR code and the scan prompt. The result already has toLabelBitmap's target size, so it needs
     * no rescaling there, and the caller owns it.
     */
    fun buildProductLabel(
        productName: String,
        productCode: String,
        price: Double,
        currencyCode: String,
    ): Bitmap {
        val safeName = productName.trim()
        val safeCode = productCode.trim()
        val hasCode = safeCode.isNotEmpty()

        // The title box runs from y 16 to 100, just above the divider at y 106. Without a code row
        // the price badge moves up from 146 to 122.
        val productTitleBounds = LabelBounds(22f, 16f, 212f, 100f)
        val codeBounds = if (hasCode) LabelBounds(22f, 112f, 212f, 138f) else null
        val priceBounds = LabelBounds(
            22f,
            if (hasCode) 146f else 122f,
            212f,
            if (hasCode) 206f else 200f,
        )
        // The scan prompt lies under the QR column, whose code ends above y 176 whenever modules
        // are at least 1 px and the matrix is at most 160 modules tall.
        val scanBounds = LabelBounds(222f, 176f, 376f, 206f)

        val bitmap = Bitmap.createBitmap(
            384,
            224,
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        drawProductText(
            canvas = canvas,
            title = safeName,
            bounds = productTitleBounds,
            fallbackTitle = "Product Label",
        )

        val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 1.8f
        }
        canvas.drawLine(22f, 106f, 212f, 106f, dividerPaint)

        codeBounds?.let { bounds ->
            val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            }
            val valuePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isFakeBoldText = true
            }

            val labelText = "Code: "
            // The label and the code shrink together in 0.5 px steps from 14.5 to 9.5 until "Code:
            // " plus the code fits the 190 px row.
            var valueTextSize = 14.5f
            while (valueTextSize >= 9.5f) {
                labelPaint.textSize = valueTextSize
                valuePaint.textSize = valueTextSize
                val totalWidth = labelPaint.measureText(labelText) + valuePaint.measureText(safeCode)
                if (totalWidth <= (bounds.right - bounds.left)) break
                valueTextSize -= 0.5f
            }
            // If even 9.5 px is too wide, that size is kept and the code itself is ellipsized
            // below.
            if (valueTextSize < 9.5f) {
                labelPaint.textSize = 9.5f
                valuePaint.textSize = 9.5f
            }

            val labelWidth = labelPaint.measureText(labelText)
            // The code gets the row width minus the label width, never less than zero.
            val availableValueWidth = (bounds.right - bounds.left - labelWidth).coerceAtLeast(0f)
            val ellipsizedCode = if (valuePaint.measureText(safeCode) > availableValueWidth) {
                TextUtils.ellipsize(safeCode, valuePaint, availableValueWidth, TextUtils.TruncateAt.END).toString()
            } else {
                safeCode
            }

            val metrics = valuePaint.fontMetrics
            val centerY = (bounds.top + bounds.bottom) / 2f
            // Both texts share one baseline centred on the value paint's metrics, so they line up
            // even though their weights differ.
            val baseline = centerY - (metrics.ascent + metrics.descent) / 2f
            canvas.drawText(labelText, bounds.left, baseline, labelPaint)
            canvas.drawText(ellipsizedCode, bounds.left + labelWidth, baseline, valuePaint)
        }

        // The price string comes from formatPrice with the currency code; the badge starts at 30
        // px, goes no lower than 15 px and is never narrower than 148 px.
        drawPriceBadge(
            canvas = canvas,
            text = TitleUtils.formatPrice(price, currencyCode),
            bounds = priceBounds,
            textSize = 30f,
            minTextSize = 15f,
            minBadgeWidth = 148f,
        )

        // The QR code carries the product code, or the name when there is no code, or the literal
        // fallback when both are blank, so it always has content to encode.
        val qrContent = safeCode.ifBlank { safeName.ifBlank { "Product Label" } }
        drawQrCode(
            canvas = canvas,
            content = qrContent,
            errorCorrection = ErrorCorrection.M,
        )

        drawScanPrompt(
            canvas = canvas,
            bounds = scanBounds,
            text = "SCAN TO ADD",
        )

        return bitmap
    }

    /**
     * Renders one text line as a bitmap the width of the paper. Lines in plain style may be laid
     * out as an item row or a label/value row; every other line is drawn alone, squeezed
     * horizontally if needed and centred unless it is plain.
     */
    fun renderLine(line: String, paperWidthMm: Int, flags: Int, doubleHeight: Boolean): Bitmap {
        // Bits 0x04, 0x08 and 0x10 of flags switch off double height, small font and centering
        val isDoubleHeight = (flags and 0x04) == 0 && doubleHeight
        // Double height also needs the doubleHeight argument to be true. A line is plain only when
        // all three flag bits are set.
        val isSmallFont = (flags and 0x08) == 0
        val isCentered = (flags and 0x10) == 0
        val paperWidthPx = if (paperWidthMm >= 80) 576 else 384
        val contentWidth = paperWidthPx - 8f

        // ---- font size: scale with paper width (bigger for 80mm), then double height ----
        val baseSize = if (paperWidthMm >= 80) {
            if (isDoubleHeight) 34f else 24.5f
        } else {
            if (isDoubleHeight) 32f else 23.5f
        }

        // The small font is 85% of the base size, 23.5 × 0.85 ≈ 19.98 px on 58 mm.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textSize = if (isSmallFont) baseSize * 0.85f else baseSize
            isFakeBoldText = true
        }

        // ---- column lines: "name  qty rate amount" item rows or "label  value" rows ----
        // Two spaces (or more) between the label and the value produce a two-column row
        // where the value is right-aligned against the receipt margin.
        if (!isDoubleHeight && !isSmallFont && !isCentered) {
            // Matches a name, two or more spaces, a quantity, then a rate and an amount each with
            // exactly two decimals. "Tea  2 10.00 20.00" gives column minimums of 3, 5 and 6
            // characters.
            Regex("^(.+?)\\s{2,}(\\d+(?:\\.\\d+)?)\\s+(\\d+\\.\\d{2})\\s+(\\d+\\.\\d{2})$")
                .matchEntire(line)
                ?.let { itemMatch ->
                    return renderItemRow(
                        itemMatch.groupValues[1],
                        itemMatch.groupValues[2],
                        itemMatch.groupValues[3],
                        itemMatch.groupValues[4],
                        itemMatch.groupValues[2].length.coerceAtLeast(3),
                        itemMatch.groupValues[3].length.coerceAtLeast(5),
                        itemMatch.groupValues[4].length.coerceAtLeast(6),
                        paperWidthMm,
                    )
                }

            // The lazy label ends at the first run of two or more spaces. "Total  Rs. 120.00"
            // splits into "Total" and "Rs. 120.00", and any later double spaces stay in the value.
            Regex("^(.+?)\\s{2,}([^\\s].*)$").matchEntire(line)?.let { match ->
                val label = match.groupValues[1]
                val value = match.groupValues[2]
                val split = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.BLACK
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    textSize = baseSize
                    isFakeBoldText = true
                    textAlign = Paint.Align.LEFT
                }
                val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.BLACK
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    textSize = baseSize
                    isFakeBoldText = true
                    textAlign = Paint.Align.RIGHT
                }
                // The label gets the content width minus the value width and an 8 px gap, and is
                // squeezed to no less than 65% of normal width.
                val innerWidth = contentWidth - valuePaint.measureText(value) - 8f
                val labelWidth = split.measureText(label)
                if (labelWidth > innerWidth && innerWidth > 0f) {
                    split.textScaleX = (innerWidth / labelWidth).coerceIn(0.65f, 1f)
                }
                val metrics = split.fontMetrics
                // Row height is the font's full top-to-bottom extent plus 4 px, at least 28 px.
                val rowH = (metrics.bottom - metrics.top + 4f).toInt().coerceAtLeast(28)
                val out = Bitmap.createBitmap(paperWidthPx, rowH, Bitmap.Config.ARGB_8888)
                val c = Canvas(out)
                c.drawColor(Color.WHITE)
                // Drawing at -top puts the tallest glyph top at y = 0.
                val baseline = -metrics.top
                c.drawText(label, 4f, baseline, split)
                c.drawText(value, paperWidthPx - 4f, baseline, valuePaint)
                return out
            }
        }

        // ---- simple single line ----
        val fm = paint.fontMetrics
        val textWidth = paint.measureText(line)
        // The scale is reset to 1 whenever the line fits. Lines needing more than a 65% squeeze
        // run past the bitmap edge.
        if (textWidth > contentWidth) {
            paint.textScaleX = (contentWidth / textWidth).coerceIn(0.65f, 1f)
        } else {
            paint.textScaleX = 1f
        }

        // Minimum heights are 40 px for double height, 30 for the small font and 28 otherwise; the
        // small font also gets 6 px of padding instead of 4.
        val height = (fm.bottom - fm.top + if (isSmallFont) 6f else 4f).toInt().let { h ->
            if (isDoubleHeight) h.coerceAtLeast(40) else if (isSmallFont) h.coerceAtLeast(30) else h.coerceAtLeast(28)
        }
        val bitmap = Bitmap.createBitmap(paperWidthPx, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        val scaledW = paint.measureText(line) * paint.textScaleX
        // Plain lines start at x = 4. Others are centred using the squeezed width, but never start
        // left of 4 px.
        val textX = if (!isDoubleHeight && !isSmallFont && !isCentered) {
            4f
        } else {
            ((paperWidthPx - scaledW) / 2f).coerceAtLeast(4f)
        }

        canvas.drawText(line, textX, -fm.top, paint)
        return bitmap
    }

    /**
     * Render a 4-column product row (name | qty | rate | amount): numeric columns
     * right-aligned in fixed cells, product name left-aligned in the space before them.
     */
    fun renderItemRow(
        name: String,
        qty: String,
        rate: String,
        amount: String,
        qtyChars: Int,
        rateChars: Int,
        amountChars: Int,
        paperWidthMm: Int,
    ): Bitmap {
        // Lays out the item row right to left: amount, rate and quantity sit in fixed
        // right-aligned cells with gaps between them, and the name gets what is left, never less
        // than 80 px.
        val is80 = paperWidthMm >= 80

        val nameTextSize = if (is80) 22.5f else 20.5f
        val numTextSize = if (is80) 21.5f else 19.5f

        val namePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textSize = nameTextSize
            isFakeBoldText = false
            textAlign = Paint.Align.LEFT
        }
        val numPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
            textSize = numTextSize
            isFakeBoldText = false
            textAlign = Paint.Align.RIGHT
        }

        // ---- measure each numeric column, including its header labels ----
        // Each cell is as wide as the widest of its header labels and a run of digit placeholders.
        val qtyW = max(numPaint.measureText("Qty"), max(numPaint.measureText("QTY"), numPaint.measureText("8".repeat(qtyChars.coerceAtLeast(3)))))
        // The "8" runs measure the widest digit in a monospace face, so a cell fits the given
        // number of characters and also the header words.
        val rateW = max(numPaint.measureText("Rate"), max(numPaint.measureText("RATE"), numPaint.measureText("8".repeat(rateChars.coerceAtLeast(4)))))
        val amtW = max(numPaint.measureText("Amount"), max(numPaint.measureText("Total"), max(numPaint.measureText("TOTAL"), numPaint.measureText("8".repeat(amountChars.coerceAtLeast(6))))))

        // ---- fixed column geometry ----
        val paperW = if (is80) 576 else 384
        val contentW = paperW - 8f

        // Inter-column gaps: roomy on 80mm, snug on 58mm but with a real minimum gap.
        var gapAmt = if (is80) 28f else 22f
        val minGapAmt = if (is80) 20f else 16f
        var gapRate = if (is80) 18f else 14f
        val minGapRate = if (is80) 14f else 10f
        var gapQty = if (is80) 12f else 10f
        val minGapQty = if (is80) 10f else 8f

        // Character widths (used to enforce a minimum legible numeric block).
        val charW = numTextSize * 0.62f
        // The per-character estimate is 0.62 × the size, 12.09 px on 58 mm, so the cells are
        // 36.27, 60.45 and 72.54 px at minimum. If the measured widths are no larger, the name
        // gets 376 - 169.26 - 46 = 160.74 px, above 115.
        val minNameWidth = if (is80) 180f else 115f

        // Required (ideal) widths for each numeric column.
        var cellQty = max(qtyW, qtyChars.coerceAtLeast(3) * charW)
        var cellRate = max(rateW, rateChars.coerceAtLeast(4) * charW)
        var cellAmt = max(amtW, amountChars.coerceAtLeast(6) * charW)

        // cellsTotal is fixed before any shrinking, so the proportional scaling below is based on
        // the unshrunk cells.
        val cellsTotal = cellQty + cellRate + cellAmt
        val spaceForName = contentW - cellsTotal
        var nameWidth = spaceForName - (gapQty + gapRate + gapAmt)

        // When the name falls under its preferred width, gaps are given up in the order rate,
        // quantity, amount, each only down to its minimum: at most 12 px on 58 mm and 14 px on 80
        // mm.
        if (nameWidth < minNameWidth) {
            val deficit = minNameWidth - nameWidth
            // reclaim space from the gaps (down to their minimums): rate, then qty, then amount
            val reclaimRate = min(deficit, gapRate - minGapRate); gapRate -= reclaimRate
            // Each step takes only what is still missing, so the gaps shrink no further than the
            // deficit needs.
            val remaining = deficit - reclaimRate
            val reclaimQty = min(remaining, gapQty - minGapQty); gapQty -= reclaimQty
            gapAmt -= min(remaining - reclaimQty, gapAmt - minGapAmt)
            // recompute name width with the tightened gaps
            nameWidth = spaceForName - (gapQty + gapRate + gapAmt)
        }

        // If the name is still under 80 px, the three cells scale by the same factor so that they
        // and the gaps fit beside an 80 px name. Between 80 px and the preferred width, the cells
        // are left as they are.
        if (nameWidth < 80f) {
            // keep 80px for the name by shrinking the numeric cells proportionally
            val numericRoom = (contentW - 80f - (gapQty + gapRate + gapAmt)).coerceAtLeast(1f)
            if (cellsTotal > numericRoom) {
                val scaleNum = numericRoom / cellsTotal
                cellQty *= scaleNum; cellRate *= scaleNum; cellAmt *= scaleNum
            }
            nameWidth = 80f
        }

        // right edge of each column — right-align numbers at their edge (thin right inset)
        val edge = 4f
        // Right edges are chained from the paper edge inwards. The amount ends at paperW - 4 and
        // each earlier column ends one cell plus one gap to its left.
        val amtRight = paperW.toFloat() - edge
        val rateRight = amtRight - cellAmt - gapAmt
        val qtyRight = rateRight - cellRate - gapRate

        // ---- bitmap sized to taller paint + extra descender headroom ----
        val nameFm = namePaint.fontMetrics
        val numFm = numPaint.fontMetrics
        val top = min(nameFm.top, numFm.top)
        val bottom = max(nameFm.bottom, numFm.bottom)
        // The height covers the taller of the two fonts' extents plus 4 px, at least 28, and both
        // paints share one baseline.
        val height = (bottom - top + 4f).toInt().coerceAtLeast(28)

        val bitmap = Bitmap.createBitmap(paperW, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val baseline = -top

        // product name (left-aligned, scaled down to fit)
        if (name.isNotBlank()) {
            // The name starts at x = 4 and is squeezed toward nameWidth; at the 65% floor it can
            // still reach the quantity column.
            fitTextScale(namePaint, name, nameWidth)
            canvas.drawText(name, edge, baseline, namePaint)
        }
        // numeric columns (right-aligned into the fixed cells)
        if (qty.isNotBlank()) {
            // numPaint is shared by all three numbers, so fitTextScale resetting the scale first
            // keeps one column's squeeze from carrying into the next.
            fitTextScale(numPaint, qty, cellQty)
            canvas.drawText(qty, qtyRight, baseline, numPaint)
        }
        if (rate.isNotBlank()) {
            fitTextScale(numPaint, rate, cellRate)
            canvas.drawText(rate, rateRight, baseline, numPaint)
        }
        if (amount.isNotBlank()) {
            fitTextScale(numPaint, amount, cellAmt)
            canvas.drawText(amount, amtRight, baseline, numPaint)
        }

        return bitmap
    }

    /**
     * Resets the horizontal scale to 1, then, if the text is wider than maxWidth, sets it to
     * maxWidth / width clamped to 0.65–1. A width of 100 against a maximum of 50 ends at 0.65,
     * still 65 px wide. A maxWidth of zero or less leaves the scale at 1.
     */
    fun fitTextScale(paint: Paint, text: String, maxWidth: Float) {
        paint.textScaleX = 1f
        val w = paint.measureText(text)
        if (w > maxWidth && maxWidth > 0f) {
            paint.textScaleX = (maxWidth / w).coerceIn(0.65f, 1f)
        }
    }
}
