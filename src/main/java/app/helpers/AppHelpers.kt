/*
 * Gathers stateless helpers for a point-of-sale Android app. They cover matching sale tickets to
 * tables, lenient string templating, tinting and clickability for Material text-field icons,
 * building and deep-comparing Bundles, CSV export into zip entries, product image loading through
 * Coil, and turning Play Billing purchases into a shop license. The largest member,
 * buildAiInsights, takes precomputed sales, product, hourly and customer-balance figures and
 * builds highlight sentences and an ordered recommendation list, returned inside an
 * AiInsightsSummary. Helpers feed one another in a few places: getTableName into isTicketForTable,
 * copyStream into readAllBytes, escapeCsvField into writeCsvEntry, and findPurchaseForShop into
 * buildSubscriptionState. The only state kept outside parameters is the low-RAM flag that
 * loadProductImage caches in PaymentUtils.lowRamCache.
 */
package app.helpers

import android.animation.TimeInterpolator
import android.app.ActivityManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Path
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.pos.R
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import app.billing.BillingUtils
import app.billing.Grant
import app.billing.PendingSettlement
import app.billing.ReconcileSkipped
import app.billing.ReconcileOutcome
import app.billing.ServerVerificationResult
import com.google.android.material.resources.MaterialAttributes
import app.currency.CurrencyFormatter
import coil.Coil
import coil.request.ImageRequest
import app.menu.ImageViewStyler
import app.menu.PaymentUtils
import app.license.SortComparator
import app.model.AiInsightsSummary
import app.model.CustomerBalance
import app.model.DailySalesTotal
import app.model.HourlySalesTotal
import app.model.InsightsPeriod
import app.model.InventoryPrediction
import app.model.LicenseEntitlement
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.PeriodRange
import app.model.ProfitCoverage
import app.model.RecommendationCategory
import app.model.RecommendationItem
import app.model.RecommendationPriority
import app.model.ShopLicense
import app.model.TopSellingItem
import app.repository.SortComparator2
import kotlinx.coroutines.channels.BufferOverflow
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import java.util.logging.Logger
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Declares no fields of its own, so every member works only from its arguments, apart from the
 * low-RAM flag written through PaymentUtils.
 */
@Suppress("NOTHING_TO_INLINE", "unused")
object AppHelpers {

    /**
     * Compares the resolved table name exactly and case-sensitively. A ticket with no resolvable
     * table belongs to the literal "Quick Order" group, so getTableName returning null together
     * with tableName "Quick Order" also counts as a match.
     */
    fun isTicketForTable(ticket: SaleEntity, tableName: String): Boolean {
        val ticketTable = getTableName(ticket)
        return ticketTable == tableName || (ticketTable == null && tableName == "Quick Order")
    }

    /**
     * Fills each "%s" in order with the next argument's string form, and appends any leftover
     * arguments in brackets. Other format specifiers are left as they are. For example, "a %s b
     * %s" with (1) gives "a 1 b %s", and "x" with (1, 2) gives "x [1, 2]".
     */
    fun formatTemplate(template: String?, vararg args: Any?): String {
        // A null template becomes the text "null" here rather than throwing.
        val text = template.toString()
        @Suppress("UNCHECKED_CAST")
        val values = args as Array<Any?>
        for (index in values.indices) {
            val arg = values[index]
            values[index] = if (arg == null) {
                "null"
            } else {
                // A toString that throws does not abort formatting. The argument is rendered as
                // "<ClassName@hash threw ExceptionClass>", and the exception is logged at WARNING.
                try {
                    arg.toString()
                } catch (e: Exception) {
                    val description = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                    Logger.getLogger("com.google.common.base.Strings")
                        .log(Level.WARNING, "Exception during lenientFormat for $description", e)
                    "<" + description + " threw " + e.javaClass.name + ">"
                }
            }
        }
        // The capacity is only a sizing hint: 16 characters per argument plus the template length.
        // The builder grows beyond it when needed.
        val builder = StringBuilder(values.size * 16 + text.length)
        var templateStart = 0
        var argIndex = 0
        while (argIndex < values.size) {
            // Placeholders are searched for only in the template, so an argument whose text
            // contains "%s" is never substituted again.
            val placeholderStart = text.indexOf("%s", templateStart)
            if (placeholderStart == -1) {
                break
            }
            builder.append(text, templateStart, placeholderStart)
            builder.append(values[argIndex])
            // Skips the two characters of "%s" so the next search starts after it.
            templateStart = placeholderStart + 2
            argIndex++
        }
        // Copies the rest of the template verbatim, including any "%s" left unfilled because the
        // arguments ran out.
        builder.append(text, templateStart, text.length)
        // Arguments without a matching placeholder are appended in brackets
        if (argIndex < values.size) {
            builder.append(" [")
            builder.append(values[argIndex])
            for (rest in argIndex + 1 until values.size) {
                builder.append(", ")
                builder.append(values[rest])
            }
            builder.append(']')
        }
        return builder.toString()
    }

    fun walkParentViews(info: EditorInfo, imeConnection: InputConnection?, view: TextView) {
        if (imeConnection != null && info.hintText == null) {
            var p = view.parent
            while (p is View) {
                p = p.parent
            }
        }
    }

    /**
     * An explicit tableId wins when it is not blank after trimming. Otherwise the note is parsed
     * when it starts with "Table: ". For example, "Table: T4 | 2 guests" gives "T4", "Table: T4"
     * gives "T4", and "Order Table: T4" gives null.
     */
    fun getTableName(entity: SaleEntity): String? {
        // A tableId made only of spaces counts as absent and falls through to the note.
        entity.tableId?.trim()?.toString()?.takeIf { it.isNotEmpty() }?.let { return it }
        val note = entity.note.orEmpty()
        if (note.startsWith("Table: ")) {
            val afterTable = note.substringAfter("Table: ")
            // Passing afterTable as the fallback keeps the whole remainder when no " | " separator
            // follows the name.
            val cleaned = afterTable.substringBefore(" | ", afterTable).trim()
            if (cleaned.isNotEmpty()) return cleaned
        }
        return null
    }

    /**
     * Reads until end of stream and returns every byte. The initial size is the larger of
     * DEFAULT_BUFFER_SIZE and available(), which is only an estimate; the output stream grows as
     * needed, and the input is not closed here.
     */
    fun readAllBytes(input: InputStream): ByteArray {
        val output = java.io.ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, input.available()))
        copyStream(input, output)
        return output.toByteArray()
    }

    /**
     * Acts only when the button has a drawable and the colors are stateful. In every other case
     * the icon keeps its current tint. The color is resolved once for the present states, so it
     * has to be called again whenever those states change.
     */
    fun tintEndIconStateful(layout: TextInputLayout, button: CheckableImageButton, colors: ColorStateList?) {
        val icon = button.drawable ?: return
        if (colors != null && colors.isStateful) {
            val layoutState = layout.drawableState
            val buttonState = button.drawableState
            // Builds one state array with the layout's states first and the button's states
            // appended after them. A color entry keyed on a state of either view, such as the
            // layout being focused or the button being checked, can then match.
            val combined = java.util.Arrays.copyOf(layoutState, layoutState.size + buttonState.size)
            System.arraycopy(buttonState, 0, combined, layoutState.size, buttonState.size)
            val color = colors.getColorForState(combined, colors.defaultColor)
            // Mutating first keeps the new tint from spreading to other drawables that share the
            // same constant state.
            val wrapped = icon.mutate()
            wrapped.setTintList(ColorStateList.valueOf(color))
            button.setImageDrawable(wrapped)
        }
    }

    /**
     * Checks in a fixed order, and the first matching case decides the result. No purchase for the
     * shop gives ReconcileSkipped. A verified server license gives a final Grant. A pending
     * settlement gives PendingSettlement. A 4xx rejection gives ReconcileSkipped. Everything else,
     * including a null serverResult, a 5xx or a missing status code, gives a provisional local
     * Grant.
     */
    fun buildSubscriptionState(
        purchases: List<Purchase>,
        shopId: String,
        serverResult: ServerVerificationResult?,
        existingLicense: ShopLicense?,
        now: Long,
    ): ReconcileOutcome {
        val matchedPurchase = findPurchaseForShop(shopId, purchases)
            ?: return ReconcileSkipped

        // The server verified the purchase and returned the license: use it as is.
        val grantedLicense = serverResult?.license
        // Both the verified flag and a license are required. A verified result that carries no
        // license falls through to the later checks.
        if (serverResult?.verified == true && grantedLicense != null) {
            return Grant(purchase = matchedPurchase, license = grantedLicense, provisional = false)
        }

        // The order was accepted but is not settled yet.
        if (serverResult?.pendingSettlement == true) {
            return PendingSettlement(
                purchase = matchedPurchase,
                message = serverResult.errorMessage
                    ?: "Google Play processed your order \u2014 settlement can take up to 72 hours. PRO activates automatically once confirmed.",
            )
        }

        // A 4xx answer other than 408/429 grants nothing.
        val statusCode = serverResult?.httpStatusCode
        // 408 (request timeout) and 429 (too many requests) are left on the provisional path, like
        // 5xx answers and missing codes.
        if (statusCode != null && statusCode >= 400 && statusCode < 500 && statusCode != 408 && statusCode != 429) {
            return ReconcileSkipped
        }

        // Otherwise grant PRO locally, derived from the purchase itself.
        val productId = matchedPurchase.products.firstOrNull().orEmpty()
        val purchaseTime = matchedPurchase.purchaseTime
        // Auto-renewing purchases count from now. Others count from their purchase time, unless
        // that time is missing (below 1) or in the future. For example, a non-renewing purchase
        // made five days ago expires five days earlier than an auto-renewing one with the same
        // product id.
        val baseTimestamp = if (matchedPurchase.isAutoRenewing || purchaseTime < 1L || purchaseTime > now) {
            now
        } else {
            purchaseTime
        }
        // Both yearly ids add the longer fixed duration, while the monthly id and any unknown id
        // add the shorter one.
        val soonExpiry = baseTimestamp + when (productId) {
            "sub_cloud_sync_pro_monthly" -> 2_592_000_000L
            "sub_cloud_sync_pro_yearly"  -> 31_536_000_000L
            "cloud_1year"                -> 31_536_000_000L
            else                         -> 2_592_000_000L
        }
        val planName = when (productId) {
            "sub_cloud_sync_pro_monthly" -> "PRO Monthly"
            "sub_cloud_sync_pro_yearly"  -> "PRO Yearly"
            "cloud_1year"                -> "PRO Yearly"
            else                         -> "PRO Active"
        }
        // Flags already present in the license keep their values; only cloudSync is forced to
        // true.
        val features = (existingLicense?.features ?: emptyMap()).toMutableMap()
        features["cloudSync"] = true
        // Copying keeps every field not listed, such as plan and lastCheckedAt, from the existing
        // license. A brand new license is marked PREMIUM_LOCAL and stamped lastCheckedAt = now.
        val updated = if (existingLicense != null) {
            existingLicense.copy(
                status = LicenseStatus.PREMIUM_ACTIVE,
                expiryDate = soonExpiry,
                cloudSyncExpiry = soonExpiry,
                features = features,
                planName = planName,
                updatedAt = now,
            )
        } else {
            ShopLicense(
                shopId = shopId,
                status = LicenseStatus.PREMIUM_ACTIVE,
                expiryDate = soonExpiry,
                cloudSyncExpiry = soonExpiry,
                plan = LicenseSource.PREMIUM_LOCAL,
                features = features,
                planName = planName,
                lastCheckedAt = now,
                updatedAt = now,
            )
        }
        // provisional = true separates this locally derived grant from the server-verified grant
        // returned earlier.
        return Grant(purchase = matchedPurchase, license = updated, provisional = true)
    }

    /**
     * Returns the attribute's value only when it resolves to a decimal integer. If the attribute
     * does not resolve, or resolves to another type such as a dimension, the third argument is
     * returned as the fallback.
     */
    fun resolveIntAttr(context: Context, dim: Int, styleable: Int): Int {
        val typedValue = MaterialAttributes.resolve(context, dim) ?: return styleable
        return if (typedValue.type == TypedValue.TYPE_INT_DEC) {
            typedValue.data
        } else {
            styleable
        }
    }

    /**
     * A blank shop id never matches any purchase. Otherwise the first purchase in list order that
     * BillingUtils accepts for the shop wins.
     */
    fun findPurchaseForShop(shopId: String, purchases: List<Purchase>): Purchase? {
        if (shopId.isBlank()) return null
        return purchases.firstOrNull { BillingUtils.isPurchasedFor(it, shopId) }
    }

    /**
     * Follows the same blank-id and first-match rules as findPurchaseForShop, but uses the pending
     * check instead of the purchased check.
     */
    fun findPurchaseByCode(shopId: String, purchases: List<Purchase>): Purchase? {
        if (shopId.isBlank()) return null
        return purchases.firstOrNull { BillingUtils.isPendingFor(it, shopId) }
    }

    fun setFragmentResult(fragment: Fragment, requestKey: String, result: Bundle) {
        // Deliver right away to a started listener, otherwise keep the result for later
        fragment.parentFragmentManager.setFragmentResult(requestKey, result)
    }

    /**
     * Reads only whether listeners are present and attaches none. An icon with only a long-click
     * listener becomes focusable and long-clickable but neither clickable nor pressable.
     * Accessibility importance follows the combined flag.
     */
    fun updateClickableState(icon: CheckableImageButton, onLongClickListener: View.OnLongClickListener?) {
        val hasClickListener = icon.hasOnClickListeners()
        val longClickable = onLongClickListener != null
        val enabledOrClickable = hasClickListener || longClickable
        icon.isFocusable = enabledOrClickable
        icon.isClickable = hasClickListener
        icon.isPressable = hasClickListener
        icon.isLongClickable = longClickable
        icon.importantForAccessibility =
            if (enabledOrClickable) android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES
            else android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun loadProductImage(imageView: ImageView, imagePath: String?, allowRgb565: Boolean) {
        // The placeholder is looked up among the image view's siblings. It is null when the parent
        // is not a ViewGroup or has no child with that id.
        val photoPlaceholder = (imageView.parent as? ViewGroup)?.findViewById<View>(R.id.layout_photo_placeholder)

        val isNetworkUrl = imagePath != null && (imagePath.startsWith("http://") || imagePath.startsWith("https://"))
        val imageFile = if (isNetworkUrl) null else imagePath?.let { File(it) }

        if (imagePath.isNullOrBlank() || (!isNetworkUrl && imageFile == null)) {
            if (photoPlaceholder != null) {
                photoPlaceholder.setVisibility(View.VISIBLE)
                imageView.setImageDrawable(null)
                imageView.setPadding(0, 0, 0, 0)
            } else {
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageView.setImageResource(R.drawable.ic_products)
                imageView.imageTintList = ColorStateList.valueOf(Color.parseColor("#B0BEC5"))

                val density = imageView.resources.displayMetrics.density
                // Converts 16 dp to pixels. For example, a density of 2.75 gives 44 px of padding
                // on each side.
                val padding = (16 * density).toInt()
                imageView.setPadding(padding, padding, padding, padding)
            }
            return
        }

        // Undoes every property the fallback branch sets, so a view that showed the grey icon
        // before displays the photo cropped, untinted and without padding.
        photoPlaceholder?.setVisibility(View.GONE)
        imageView.imageTintList = null
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setPadding(0, 0, 0, 0)

        // The !! holds here because imageFile is non-null whenever the path is neither blank nor a
        // network URL.
        val loaderData: Any = if (isNetworkUrl) imagePath else imageFile!!
        val imageLoader = Coil.imageLoader(imageView.context)
        val requestBuilder = ImageRequest.Builder(imageView.context)
        requestBuilder.data(loaderData)
        requestBuilder.target(imageView)
        // Hardware bitmaps are allowed only when the caller asks for them and the device runs API
        // 26 or later.
        requestBuilder.allowHardware(allowRgb565 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)

        val context = imageView.context
        // Devices reporting low RAM or at most 1.5 GiB of memory count as low-memory; cached once
        val isLowRam = PaymentUtils.lowRamCache ?: run {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val lowRam = am != null && (am.isLowRamDevice || run {
                val memoryInfo = ActivityManager.MemoryInfo()
                am.getMemoryInfo(memoryInfo)
                val totalMem = memoryInfo.totalMem
                // The lower bound of 1 keeps a reported total of zero from being classed as low
                // memory.
                totalMem in 1L..1_610_612_736L
            })
            PaymentUtils.lowRamCache = lowRam
            lowRam
        }
        // On low-memory devices Coil may decode to RGB_565, which uses half the bytes per pixel of
        // ARGB_8888.
        requestBuilder.allowRgb565(isLowRam)
        requestBuilder.placeholder(R.drawable.ic_products)
        requestBuilder.error(R.drawable.ic_products)
        requestBuilder.listener(ImageViewStyler(imageView, imageView, 1))
        imageLoader.enqueue(requestBuilder.build())
    }

    /**
     * Compares deeply. Key sets must match, nested Bundles are compared recursively, arrays are
     * compared element by element with equals, and other values are compared with equals. For
     * example, two bundles that each hold a distinct IntArray [1, 2] compare equal. Arrays nested
     * inside arrays are compared by reference.
     */
    fun bundlesEqual(a: Bundle?, b: Bundle?): Boolean {
        // The same instance, including both being null, is equal without any further checks.
        if (a === b) return true
        if (a == null || b == null) return false
        // Equal sizes, combined with every key of a being present in b, prove the two key sets are
        // identical.
        if (a.size() != b.size()) return false
        for (key in a.keySet()) {
            if (!b.containsKey(key)) return false
            val valA = a.get(key)
            val valB = b.get(key)
            if (valA == null || valB == null) {
                // A null value matches only another null value under the same key.
                if (valA != null || valB != null) return false
                continue
            }
            if (valA is Bundle) {
                if (valB !is Bundle || !bundlesEqual(valA, valB)) return false
            } else if (valA.javaClass.isArray) {
                // Reflection covers primitive arrays too. IntArray elements are boxed, so they
                // compare by value.
                val lenA = java.lang.reflect.Array.getLength(valA)
                if (!valB.javaClass.isArray || lenA != java.lang.reflect.Array.getLength(valB)) return false
                for (i in 0 until lenA) {
                    if (java.lang.reflect.Array.get(valA, i) != java.lang.reflect.Array.get(valB, i)) return false
                }
            } else {
                if (valA != valB) return false
            }
        }
        return true
    }

    /**
     * The first matching branch wins. No access shows the locked style, then grace shows "GRACE",
     * then paid shows the plain diamond, then an active trial with days left shows the day count,
     * and anything else shows "0". Because of this order, a paid license in its grace period shows
     * "GRACE", and a trial with null days remaining shows "0".
     */
    fun buildLicenseBadge(license: LicenseEntitlement): app.dashboard.DashboardLicenseBadge {
                val accessAllowed = license.accessAllowed
                val daysLeft = license.trialDaysRemaining

                return when {
                    !accessAllowed -> {
                        app.dashboard.DashboardLicenseBadge(
                            iconRes = R.drawable.ic_trial_calendar,
                            iconTintRes = R.color.color_error,
                            backgroundRes = R.drawable.bg_dashboard_license_button_locked
                        )
                    }
                    license.isGracePeriod -> {
                        app.dashboard.DashboardLicenseBadge(
                            iconRes = R.drawable.ic_license_diamond,
                            iconTintRes = R.color.color_warning,
                            backgroundRes = R.drawable.bg_dashboard_icon_button,
                            text = "GRACE",
                            textSizeSp = 8f
                        )
                    }
                    license.isPaid -> {
                        app.dashboard.DashboardLicenseBadge(
                            iconRes = R.drawable.ic_license_diamond,
                            iconTintRes = R.color.color_secondary,
                            backgroundRes = R.drawable.bg_dashboard_icon_button
                        )
                    }
                    license.isTrialActive && (daysLeft != null && daysLeft > 0) -> {
                        app.dashboard.DashboardLicenseBadge(
                            iconRes = R.drawable.ic_trial_calendar,
                            iconTintRes = R.color.color_warning,
                            backgroundRes = R.drawable.bg_dashboard_icon_button,
                            text = daysLeft.toString()
                        )
                    }
                    else -> {
                        app.dashboard.DashboardLicenseBadge(
                            iconRes = R.drawable.ic_trial_calendar,
                            iconTintRes = R.color.color_warning,
                            backgroundRes = R.drawable.bg_dashboard_icon_button,
                            text = "0"
                        )
                    }
                }
            }

    /**
     * A missing key, a null value or a non-String value such as a number all yield "" rather than
     * being converted.
     */
    fun getStringOrEmpty(key: String, map: Map<String, Any?>): String = (map[key] as? String).orEmpty()

    /**
     * Writes one zip entry per call, with "\n" line endings and UTF-8 bytes. Headers are written
     * unescaped, while each cell goes through escapeCsvField. A null cell becomes the text "null".
     * For example, the row [1, "a,b", null] is written as 1,"a,b",null. The entry is closed, but
     * the stream is left open for the caller.
     */
    fun writeCsvEntry(zos: ZipOutputStream, filename: String, headers: List<String>, rows: List<List<Any?>>) {
        zos.putNextEntry(ZipEntry(filename))
        val headerLine = headers.joinToString(",") + "\n"
        zos.write(headerLine.toByteArray(Charsets.UTF_8))
        for (row in rows) {
            val rowLine = row.joinToString(",") { value ->
                escapeCsvField(value.toString())
            } + "\n"
            zos.write(rowLine.toByteArray(Charsets.UTF_8))
        }
        zos.closeEntry()
    }

    /**
     * Unlike tintEndIconStateful, it also handles non-stateful or null colors by setting them
     * directly, where null clears the tint, and it applies a blend mode when one is given. The
     * drawable is always mutated first.
     */
    fun applyIconTint(layout: TextInputLayout, button: CheckableImageButton, colors: ColorStateList?, mode: PorterDuff.Mode?) {
        var icon = button.drawable
        if (icon != null) {
            icon = icon.mutate()
            if (colors != null && colors.isStateful) {
                val layoutState = layout.drawableState
                val buttonState = button.drawableState
                val combined = java.util.Arrays.copyOf(layoutState, layoutState.size + buttonState.size)
                System.arraycopy(buttonState, 0, combined, layoutState.size, buttonState.size)
                val color = colors.getColorForState(combined, colors.defaultColor)
                icon.setTintList(ColorStateList.valueOf(color))
            } else {
                icon.setTintList(colors)
            }
            if (mode != null) {
                icon.setTintMode(mode)
            }
        }
        // Reassigns the drawable only when mutate returned a different instance, so the button
        // actually draws the tinted copy.
        if (button.drawable !== icon) {
            button.setImageDrawable(icon)
        }
    }

    /**
     * Puts each pair into a Bundle under the first type check it satisfies, and a repeated key
     * overwrites the earlier value. The order matters. Bundle is tested before Parcelable, String
     * is tested as CharSequence before Serializable, and object arrays are tested before
     * Serializable, because Java arrays are Serializable too. A null value is stored as a null
     * String.
     */
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
        val bundle = Bundle(pairs.size)
        for ((key, value) in pairs) {
            when (value) {
                null -> bundle.putString(key, null)
                is Boolean -> bundle.putBoolean(key, value)
                is Byte -> bundle.putByte(key, value)
                is Char -> bundle.putChar(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Short -> bundle.putShort(key, value)
                is Bundle -> bundle.putBundle(key, value)
                is CharSequence -> bundle.putCharSequence(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                is BooleanArray -> bundle.putBooleanArray(key, value)
                is ByteArray -> bundle.putByteArray(key, value)
                is CharArray -> bundle.putCharArray(key, value)
                is DoubleArray -> bundle.putDoubleArray(key, value)
                is FloatArray -> bundle.putFloatArray(key, value)
                is IntArray -> bundle.putIntArray(key, value)
                is LongArray -> bundle.putLongArray(key, value)
                is ShortArray -> bundle.putShortArray(key, value)
                is Array<*> -> {
                    // The !! holds because componentType is non-null for any array class.
                    val componentType = value.javaClass.componentType!!
                    when {
                        Parcelable::class.java.isAssignableFrom(componentType) -> {
                            @Suppress("UNCHECKED_CAST")
                            bundle.putParcelableArray(key, value as Array<Parcelable>)
                        }
                        // A String array already fails the Parcelable check above, so it is stored
                        // as a String array before the wider CharSequence case is reached.
                        String::class.java.isAssignableFrom(componentType) -> {
                            @Suppress("UNCHECKED_CAST")
                            bundle.putStringArray(key, value as Array<String>)
                        }
                        CharSequence::class.java.isAssignableFrom(componentType) -> {
                            @Suppress("UNCHECKED_CAST")
                            bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                        }
                        // Arrays of any other Serializable element type are stored whole as a
                        // single Serializable value.
                        Serializable::class.java.isAssignableFrom(componentType) -> {
                            bundle.putSerializable(key, value)
                        }
                        else -> {
                            // An array whose declared element type fits none of the cases, such as
                            // Array<Any>, whose element type is Object, throws here even when its
                            // elements are strings.
                            val valueType = componentType.canonicalName
                            throw IllegalArgumentException(
                                "Illegal value array type $valueType for key \"$key\"",
                            )
                        }
                    }
                }
                is Serializable -> bundle.putSerializable(key, value)
                else -> {
                    // IBinder, Size and SizeF are reached only for values that are not
                    // Serializable. Any other type throws with the key named in the message.
                    if (value is IBinder) {
                        bundle.putBinder(key, value)
                    } else if (value is Size) {
                        bundle.putSize(key, value)
                    } else if (value is SizeF) {
                        bundle.putSizeF(key, value)
                    } else {
                        val valueType = value.javaClass.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value type $valueType for key \"$key\"",
                        )
                    }
                }
            }
        }
        return bundle
    }

    /**
     * Assumes min <= max. If they are reversed, the lower-bound test runs first, so clamp(5, 10,
     * 0) returns 10.
     */
    fun clamp(value: Int, min: Int, max: Int): Int = when {
        value < min -> min
        value > max -> max
        else -> value
    }

    /**
     * Maps 0–3 to the FIT_ types, 5 to CENTER_CROP and 6 to CENTER_INSIDE. Both 4 and any unlisted
     * value fall back to CENTER.
     */
    fun toScaleType(i: Int): ImageView.ScaleType {
        return when (i) {
            0 -> ImageView.ScaleType.FIT_XY
            1 -> ImageView.ScaleType.FIT_START
            2 -> ImageView.ScaleType.FIT_CENTER
            3 -> ImageView.ScaleType.FIT_END
            5 -> ImageView.ScaleType.CENTER_CROP
            6 -> ImageView.ScaleType.CENTER_INSIDE
            else -> ImageView.ScaleType.CENTER
        }
    }

    /**
     * Truncates the array or pads it with 0f to newLength. For example, [1, 2, 3] copied to length
     * 5 gives [1, 2, 3, 0, 0], and copied to length 2 gives [1, 2]. A negative length throws
     * IllegalArgumentException.
     */
    fun copyFloatArray(input: FloatArray, newLength: Int): FloatArray {
        if (newLength < 0) {
            throw IllegalArgumentException()
        }
        val from = input.size
        if (from < 0) {
            throw ArrayIndexOutOfBoundsException()
        }
        val numberOfElementsToCopy = minOf(newLength, from)
        val copy = FloatArray(newLength)
        System.arraycopy(input, 0, copy, 0, numberOfElementsToCopy)
        return copy
    }

    /**
     * Copies in 8 KiB chunks until read returns -1, and a read of zero bytes simply loops again.
     * The total is a Long, so copies larger than Int.MAX_VALUE bytes are counted correctly.
     * Neither stream is closed or flushed here.
     */
    fun copyStream(input: InputStream, output: OutputStream): Long {
        val buffer = ByteArray(8192)
        var bytesCopied = 0L
        var read = input.read(buffer)
        while (read >= 0) {
            output.write(buffer, 0, read)
            bytesCopied += read.toLong()
            read = input.read(buffer)
        }
        return bytesCopied
    }

    /**
     * Runs in two stages. First, a field starting with =, +, - or @ gets a leading single quote.
     * Then embedded quotes are doubled and the field is wrapped in quotes when it needs them. For
     * example, =SUM(A1) becomes '=SUM(A1), and a,b becomes "a,b". The prefix also turns a negative
     * number such as -5 into '-5.
     */
    fun escapeCsvField(value: String): String {
        var escaped = value
        // Sanitize against formula injection for spreadsheet apps
        val dangerousChars = charArrayOf('=', '+', '-', '@')
        if (escaped.isNotEmpty() && escaped[0] in dangerousChars) {
            escaped = "'" + escaped // prefix with single quote to enforce string literal
        }

        // Wrap in double quotes if it contains comma, quote, or line break
        var requiresQuotes = false
        val needsQuotesChars = charArrayOf(',', '"', '\n', '\r')
        val sb = StringBuilder(escaped)
        if (escaped.contains('"')) {
            requiresQuotes = true
            // escape inner double quotes by doubling them
            var index = 0
            while (index < sb.length) {
                if (sb[index] == '"') {
                    // After the insert, index points at the new quote. The increment here moves it
                    // onto the original quote, and the increment below moves past it, so each
                    // original quote is doubled exactly once and never revisited.
                    sb.insert(index, '"')
                    index++
                }
                index++
            }
        }

        // The scan runs only when the quote check above has not already required wrapping.
        if (!requiresQuotes) {
            for (i in 0 until sb.length) {
                if (sb[i] in needsQuotesChars) {
                    requiresQuotes = true
                    break
                }
            }
        }

        return if (requiresQuotes) {
            "\"$sb\""
        } else {
            sb.toString()
        }
    }

    /**
     * Maps a single-bit flag from 1 to 512 onto its bit position from 0 to 9; for example, 16
     * gives 4. Combined flags, zero and any other value throw IllegalArgumentException.
     */
    inline fun typeToIndex(type: Int): Int {
        return when (type) {
            1 -> 0
            2 -> 1
            4 -> 2
            8 -> 3
            16 -> 4
            32 -> 5
            64 -> 6
            128 -> 7
            256 -> 8
            512 -> 9
            else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$type")
        }
    }

    /**
     * Classifies each active product by age, stock and units sold, predicts stock-out days for the
     * unit sellers, and ages each customer debt. It then builds three highlights covering sales,
     * stock and ledger. Recommendations are added in a fixed order: low-stock restocks, dead
     * stock, top or modest seller, revenue leader, unsold products, new products, sales trend,
     * peak hour, then up to three debtors. Finally, copies of urgent items are placed at the
     * front. All "days" values are whole days of 86,400,000 ms, measured from now.
     */
    fun buildAiInsights(
        shopId: String,
        period: InsightsPeriod,
        range: PeriodRange,
        currentRevenue: Double,
        currentBills: Int,
        previousRevenue: Double,
        previousBills: Int,
        profitCoverage: ProfitCoverage,
        activeProducts: List<ProductEntity>,
        topSellingByUnits: List<TopSellingItem>,
        topSellingByRevenue: List<TopSellingItem>,
        hourlySales: List<HourlySalesTotal>,
        customerBalances: List<CustomerBalance>,
        salesBreakdown: List<DailySalesTotal>,
        cashTotal: Double,
        digitalTotal: Double,
        creditTotal: Double,
        now: Long,
    ): AiInsightsSummary {
        val viewProductsDestination = R.id.action_aiRecommendationsFragment_to_productListFragment
        val viewReportsDestination = R.id.reportsFragment
        val editProductDestination = R.id.action_aiRecommendationsFragment_to_productEditFragment
        val periodLabel = period.label
        // Forcing at least one day keeps every per-day rate below from dividing by zero. For
        // example, a 7-day range with 21 units sold gives 3 units per day.
        val dayCount = range.dayCount.coerceAtLeast(1)
        val averageBill = if (currentBills > 0) currentRevenue / currentBills else 0.0
        val previousAverageBill = if (previousBills > 0) previousRevenue / previousBills else 0.0
        // Null when there is revenue now but none in the previous period
        val changePercent: Double? = if (previousRevenue > 0.0) {
            (currentRevenue - previousRevenue) / previousRevenue * 100.0
        } else if (currentRevenue > 0.0) {
            null
        } else {
            // When neither period has revenue, the change is 0.0. That later reads as steady
            // sales, not as a first period with sales.
            0.0
        }
        // A decline needs a drop of at least 15%. For example, going from 10,000 to 8,000 is -20%,
        // so it counts. When the bill count fell, the reason blames footfall; otherwise it blames
        // the lower average bill.
        val declineReason: String? = if (previousRevenue > 0.0 && changePercent != null && changePercent <= -15.0) {
            val dropPercent = abs(changePercent).roundToInt()
            if (previousBills - currentBills > 0) {
                "Sales dropped $dropPercent% vs previous period. Customer bills decreased from $previousBills to $currentBills. Check customer footfall and ensure all sales are entered."
            } else {
                val previousAverage = CurrencyFormatter.format(previousAverageBill)
                val currentAverage = CurrencyFormatter.format(averageBill)
                "Sales dropped $dropPercent% vs previous period. Customer count remained steady ($currentBills bills), but average bill value dropped from $previousAverage to $currentAverage."
            }
        } else {
            null
        }

        // Units sold and bill counts come from the units ranking and revenue from the revenue
        // ranking. Products missing from a ranking default to zero where they are looked up, and a
        // duplicate id keeps its last entry.
        val productsById = activeProducts.associateBy { it.id }
        val unitsSoldById = topSellingByUnits.associate { it.productId to it.quantity }
        val revenueById = topSellingByRevenue.associate { it.productId to it.revenue }
        val billCountById = topSellingByUnits.associate { it.productId to it.billCount }

        val newProducts = ArrayList<ProductEntity>()
        val deadStock = ArrayList<ProductEntity>()
        val slowMoving = ArrayList<Pair<ProductEntity, Double>>()
        val noSales = ArrayList<ProductEntity>()
        val lowStock = ArrayList<ProductEntity>()
        val healthyStock = ArrayList<ProductEntity>()
        for (product in activeProducts) {
            val unitsSold = unitsSoldById[product.id] ?: 0.0
            // Age is truncated to whole days. A createdAt in the future gives a negative age, so
            // the product counts as new.
            val ageDays = ((now - product.createdAt) / 86400000L).toInt()
            // The stock split is independent of the sales classification below. Every product
            // lands in exactly one of lowStock or healthyStock, and the threshold of 5 units is
            // inclusive.
            if (product.stockQuantity <= 5.0) {
                lowStock.add(product)
            } else {
                healthyStock.add(product)
            }
            // Each product joins at most one sales group. A product up to 14 days old is new. An
            // older product with effectively zero units is dead stock if it is in stock and at
            // least 30 days old, and unsold otherwise. An older product with up to 2 units and
            // some stock is slow-moving. An older product that sold more than 2 units joins no
            // group.
            if (ageDays <= 14) {
                newProducts.add(product)
            } else if (unitsSold <= 0.0001) {
                if (product.stockQuantity > 0.0 && ageDays >= 30) {
                    deadStock.add(product)
                } else {
                    noSales.add(product)
                }
            } else if (unitsSold <= 2.0 && product.stockQuantity > 0.0 && ageDays >= 14) {
                slowMoving.add(product to unitsSold)
            }
        }

        val predictions = ArrayList<InventoryPrediction>()
        for (item in topSellingByUnits) {
            val product = productsById[item.productId] ?: continue
            val unitsSold = item.quantity
            // For example, 20 units over 10 days is 2 per day, so a stock of 7 lasts ceil(3.5) = 4
            // days. A zero rate leaves the days unknown (null).
            val dailyRate = unitsSold / dayCount
            val daysLeft = if (dailyRate > 0.0) ceil(product.stockQuantity / dailyRate).toInt() else null
            predictions.add(
                InventoryPrediction(product.id, product.name, product.stockQuantity, unitsSold, dailyRate, daysLeft)
            )
        }

        val balancesWithAge = customerBalances.map { balance ->
            val oldestDebtAt = balance.oldestDebtAt
            // The debt age is clamped to zero or more. A missing or non-positive oldest-credit
            // date counts as zero days.
            val ageDays = if (oldestDebtAt != null && oldestDebtAt > 0L) {
                ((now - oldestDebtAt) / 86400000L).toInt().coerceAtLeast(0)
            } else {
                0
            }
            balance to ageDays
        }
        val sortedBalances = balancesWithAge.sortedWith(SortComparator2(SortComparator(15), 11))

        val highlights = ArrayList<String>()
        // The first matching case writes the sales highlight. No bills wins even when revenue
        // changed. Next come a decline, then growth of at least 10%, then any known change, which
        // reads as steady and covers -14% to +9%. Finally, a null change means a first period with
        // sales.
        if (currentBills == 0) {
            highlights.add("No sales recorded yet in this period ($periodLabel).")
        } else if (declineReason != null) {
            highlights.add(
                "Sales dipped by " + abs(changePercent ?: 0.0).roundToInt() + "% vs previous period (" +
                    CurrencyFormatter.format(currentRevenue) + " across " + currentBills + " bills)."
            )
        } else if (changePercent != null && changePercent >= 10.0) {
            highlights.add(
                "Sales are up " + changePercent.roundToInt() + "% vs previous period (" +
                    CurrencyFormatter.format(currentRevenue) + " across " + currentBills + " bills)."
            )
        } else if (changePercent != null) {
            highlights.add("Sales are steady at " + CurrencyFormatter.format(currentRevenue) + " across " + currentBills + " bills.")
        } else {
            highlights.add(
                "First period with sales recorded: " + CurrencyFormatter.format(currentRevenue) + " across " +
                    currentBills + " bills."
            )
        }
        if (lowStock.isNotEmpty()) {
            val size = lowStock.size
            // Names at most two products. For example, four low-stock items read "4 products (A,
            // B, +2 more) are running low on stock."
            val names = lowStock.take(2).joinToString(", ") { it.name }
            highlights.add(
                if (size == 1) {
                    "1 product ($names) is running low on stock."
                } else {
                    size.toString() + " products (" + names + (if (size > 2) ", +" + (size - 2) + " more" else "") +
                        ") are running low on stock."
                }
            )
        } else if (activeProducts.isNotEmpty()) {
            highlights.add("All active products currently have sufficient inventory.")
        } else {
            highlights.add("Add products to your catalog to track inventory.")
        }
        // Sums every balance. Once the total is positive, the count covers all listed customers,
        // including any with a zero balance.
        var totalPending = 0.0
        for (balance in customerBalances) {
            totalPending += balance.outstanding
        }
        if (totalPending > 0.0) {
            val size = customerBalances.size
            highlights.add(
                CurrencyFormatter.format(totalPending) + " pending collection across " + size + " " +
                    (if (size == 1) "customer" else "customers") + "."
            )
        } else {
            highlights.add("Customer ledger is healthy with zero overdue balances.")
        }

        val recommendations = ArrayList<RecommendationItem>()
        // Takes at most three low-stock products, in the order of activeProducts.
        for (product in lowStock.take(3)) {
            val dailyRate = (unitsSoldById[product.id] ?: 0.0) / dayCount
            val hasSales = dailyRate > 0.0
            val daysLeft = if (hasSales) ceil(product.stockQuantity / dailyRate).toInt() else null
            val evidence: String
            val metricValue: String
            val metricLabel: String
            // For example, a rate of 2.5 per day with 4 units in stock suggests round(15) - 4 = 11
            // units. A product with stock far above six days of demand gets the floor of 1.
            if (hasSales && daysLeft != null) {
                evidence = "Only " + product.stockQuantity.toInt() + " units left. Sells ~" +
                    String.format(Locale.US, "%.1f", dailyRate) + "/day (may run out in " + daysLeft + " days)."
                // Six days of demand: 3 days lead time plus 3 days buffer
                metricValue = ((dailyRate * 6).roundToInt() - product.stockQuantity.toInt()).coerceAtLeast(1)
                    .toString() + " units (3d lead time + 3d buffer)"
                metricLabel = "Suggested Reorder Quantity"
            } else {
                evidence = "Current stock is " + product.stockQuantity.toInt() +
                    " units (below low-stock threshold of 5). No recent sales in this period."
                metricLabel = "Stock Status"
                metricValue = "Review and replenish if demand expected"
            }
            recommendations.add(
                RecommendationItem(
                    "rec_inv_low_" + product.id, RecommendationCategory.INVENTORY, "Restock " + product.name,
                    RecommendationPriority.HIGH, "Low Stock", -769226, R.drawable.ic_inventory_2, -769226, evidence,
                    "Prepare inventory replenishment before stock runs completely out.", metricLabel, metricValue,
                    "Update Stock", editProductDestination, mapOf("product_id" to product.id)
                )
            )
        }
        // Dead stock is grouped into one recommendation. The tied-up capital is the sum of
        // purchase price times stock, and that note is dropped when the sum is zero.
        if (deadStock.isNotEmpty()) {
            val size = deadStock.size
            val names = deadStock.take(3).joinToString(", ") { it.name }
            var totalUnits = 0.0
            for (product in deadStock) {
                totalUnits = product.stockQuantity + totalUnits
            }
            var tiedCapital = 0.0
            for (product in deadStock) {
                tiedCapital += product.costPrice * product.stockQuantity
            }
            val capitalNote = if (tiedCapital > 0.0) " (~" + CurrencyFormatter.format(tiedCapital) + " capital tied up)" else ""
            val title = size.toString() + " stagnant " + (if (size == 1) "product has" else "products have") + " 0 sales in 30+ days"
            val more = if (size > 3) ", +" + (size - 3) + " more" else ""
            val units = totalUnits.toInt()
            val evidence = "Includes " + names + more + ". Total inventory: " + units + " units" + capitalNote + "."
            recommendations.add(
                RecommendationItem(
                    "rec_inv_dead_stock_grouped", RecommendationCategory.INVENTORY, title,
                    RecommendationPriority.MEDIUM, "Dead Stock", -26624, R.drawable.ic_inventory_2, -26624, evidence,
                    "Review slow inventory. Consider re-evaluating display placement or offering combo deals.",
                    "Stagnant Inventory", "$units units unsold", "View Products", viewProductsDestination
                )
            )
        }
        // A verified top seller needs at least 5 units across at least 2 bills. The first
        // qualifying entry in the caller's ordering is used.
        val verifiedTopSellers = topSellingByUnits.filter { it.quantity >= 5.0 && it.billCount >= 2 }
        if (verifiedTopSellers.isNotEmpty()) {
            val top = verifiedTopSellers.first()
            val dailyRate = top.quantity / dayCount
            // Takes the larger of a week of demand and the units sold in the period. For example,
            // 14 units over 28 days is 0.5 per day, which rounds to 4 and is then raised to 14.
            val weeklyBuffer = (7.0 * dailyRate).roundToInt().coerceAtLeast(top.quantity.toInt())
            val evidence = top.quantity.toInt().toString() + " units sold across " + top.billCount + " bills (" +
                CurrencyFormatter.format(top.revenue) + ") in " + periodLabel.lowercase(Locale.ROOT) + "."
            val metricValue = "Maintain ~" + weeklyBuffer + " units (~" + String.format(Locale.US, "%.1f", dailyRate) + "/day)"
            recommendations.add(
                RecommendationItem(
                    "rec_prod_top_" + top.productId, RecommendationCategory.PRODUCTS,
                    top.productName + " is your top seller", RecommendationPriority.LOW, "Best Seller", -11751600,
                    R.drawable.ic_emoji_events, -11751600, evidence,
                    "Strong, verified customer demand. Ensure adequate stock to prevent lost sales.",
                    "Suggested 7-Day Stock Buffer", metricValue, "View Product", editProductDestination,
                    mapOf("product_id" to top.productId)
                )
            )
        } else if (topSellingByUnits.isNotEmpty()) {
            val top = topSellingByUnits.first()
            val units = top.quantity.toInt()
            val unitWord = if (top.quantity.toInt() == 1) "unit" else "units"
            val billWord = if (top.billCount == 1) "bill" else "bills"
            val evidence = "Only " + units + " " + unitWord + " sold (" + CurrencyFormatter.format(top.revenue) +
                ") across " + top.billCount + " " + billWord + " in " + periodLabel.lowercase(Locale.ROOT) + "."
            recommendations.add(
                RecommendationItem(
                    "rec_prod_modest_" + top.productId, RecommendationCategory.PRODUCTS,
                    top.productName + " has modest sales", RecommendationPriority.INFO, "Limited Data", -9079435,
                    R.drawable.ic_emoji_events, -9079435, evidence,
                    "Sales history is insufficient to establish steady demand. Monitor sales before ordering extra stock.",
                    "Evidence Status", "Need at least 5 units to confirm best seller", "View Product",
                    editProductDestination, mapOf("product_id" to top.productId)
                )
            )
        }
        val revenueLeader = topSellingByRevenue.firstOrNull()
        if (revenueLeader != null) {
            val revenue = revenueLeader.revenue
            // Skipped only when the revenue leader is the same product as the verified top seller.
            // With no verified seller, it is always added, even when it matches the modest seller.
            if (verifiedTopSellers.isEmpty() || revenueLeader.productId != verifiedTopSellers.first().productId) {
                val evidence = "Generated " + CurrencyFormatter.format(revenue) + " from " + revenueLeader.quantity.toInt() +
                    " units in " + periodLabel.lowercase(Locale.ROOT) + "."
                recommendations.add(
                    RecommendationItem(
                        "rec_prod_rev_" + revenueLeader.productId, RecommendationCategory.PRODUCTS,
                        revenueLeader.productName + " is your revenue leader", RecommendationPriority.LOW,
                        "Revenue Leader", -14575885, R.drawable.ic_sales, -14575885, evidence,
                        "High financial impact on store revenue. Keep this item prominently visible.",
                        "Total Revenue Contribution", CurrencyFormatter.format(revenue), "View Product",
                        editProductDestination, mapOf("product_id" to revenueLeader.productId)
                    )
                )
            }
        }
        if (noSales.isNotEmpty()) {
            val size = noSales.size
            val names = noSales.take(3).joinToString(", ") { it.name }
            val title = size.toString() + " active " + (if (size == 1) "product had" else "products had") +
                " 0 sales in " + periodLabel.lowercase(Locale.ROOT)
            val evidence = "Includes " + names + (if (size > 3) ", +" + (size - 3) + " more" else "") +
                ". Products are active but had no recorded sales."
            recommendations.add(
                RecommendationItem(
                    "rec_prod_no_sales_grouped", RecommendationCategory.PRODUCTS, title,
                    RecommendationPriority.MEDIUM, "No Recent Sales", -9079435, R.drawable.ic_campaign, -9079435,
                    evidence, "Check whether these items were in stock and properly displayed in store.",
                    "Catalog Visibility", "$size products without sales", "View Products", viewProductsDestination
                )
            )
        }
        if (newProducts.isNotEmpty()) {
            val size = newProducts.size
            val names = newProducts.take(3).joinToString(", ") { it.name }
            val title = size.toString() + " newly added " + (if (size == 1) "product" else "products")
            val evidence = "Added in the last 14 days: " + names + (if (size > 3) ", +" + (size - 3) + " more" else "") + "."
            recommendations.add(
                RecommendationItem(
                    "rec_prod_new_grouped", RecommendationCategory.PRODUCTS, title, RecommendationPriority.INFO,
                    "New Product", -16738680, R.drawable.ic_sparkle, -16738680, evidence,
                    "Building sales history. Storekeep will calculate demand patterns as more bills are completed.",
                    "Observation Window", "First 14 days", "View Products", viewProductsDestination
                )
            )
        }
        // Uses the same conditions as the sales highlight. A decline gives a HIGH item, growth of
        // at least 10% gives a LOW item, and anything else adds no trend item.
        if (declineReason != null) {
            val dropPercent = abs(changePercent ?: 0.0).roundToInt()
            val title = "Sales are down $dropPercent% vs previous period"
            val current = CurrencyFormatter.format(currentRevenue)
            val previous = CurrencyFormatter.format(previousRevenue)
            val evidence = "Current: " + current + " (" + currentBills + " bills) vs Previous: " + previous + " (" +
                previousBills + " bills)."
            // Shows the absolute revenue difference with a minus sign in front.
            val metricValue = "-" + CurrencyFormatter.format(abs(currentRevenue - previousRevenue))
            recommendations.add(
                RecommendationItem(
                    "rec_sales_decline", RecommendationCategory.SALES, title, RecommendationPriority.HIGH,
                    "Sales Decline", -1754827, R.drawable.ic_sales, -1754827, evidence, declineReason,
                    "Net Period Change", metricValue, "View Reports", viewReportsDestination
                )
            )
        } else if (changePercent != null && changePercent >= 10.0) {
            val title = "Sales are up " + changePercent.roundToInt() + "% vs previous period"
            val current = CurrencyFormatter.format(currentRevenue)
            val previous = CurrencyFormatter.format(previousRevenue)
            val evidence = "Current: " + current + " across " + currentBills + " bills vs Previous: " + previous +
                " across " + previousBills + " bills."
            val metricValue = "+" + CurrencyFormatter.format(currentRevenue - previousRevenue)
            recommendations.add(
                RecommendationItem(
                    "rec_sales_growth", RecommendationCategory.SALES, title, RecommendationPriority.LOW,
                    "Growth Momentum", -11751600, R.drawable.ic_sales, -11751600, evidence,
                    "Store sales velocity is positive. Maintain popular item stocks to keep momentum.",
                    "Net Period Growth", metricValue, "View Reports", viewReportsDestination
                )
            )
        }
        val busyHours = hourlySales.filter { it.billCount >= 2 }
        // A peak is reported only with at least 10 bills in the period and at least one hour
        // holding 2 or more bills. The !! below holds because busyHours is non-empty here, and
        // ties keep the first hour in list order.
        if (currentBills >= 10 && busyHours.isNotEmpty()) {
            val peak = busyHours.maxByOrNull { it.billCount }!!
            val hour = peak.hour
            val startSuffix = if (hour < 12) "AM" else "PM"
            // Converts a 24-hour value into a 12-hour label. For example, 0 gives 12 AM, 12 gives
            // 12 PM and 13 gives 1 PM, while hour 23 yields "11:00 PM - 12:00 AM".
            val startHour = if (hour == 0) 12 else if (hour in 1..12) hour else hour - 12
            val nextHour = (hour + 1) % 24
            val endHour = if (nextHour == 0) 12 else if (nextHour in 1..12) nextHour else nextHour - 12
            val endSuffix = if (nextHour < 12) "AM" else "PM"
            val window = "$startHour:00 $startSuffix - $endHour:00 $endSuffix"
            val evidence = peak.billCount.toString() + " bills completed around " + window + " totaling " +
                CurrencyFormatter.format(peak.revenue) + "."
            recommendations.add(
                RecommendationItem(
                    "rec_sales_peak_hour", RecommendationCategory.SALES, "Busiest checkout hour: $window",
                    RecommendationPriority.INFO, "Peak Hours", -12627531, R.drawable.ic_reports, -12627531, evidence,
                    "Ensure staff availability and prep fast-moving items before $window.", "Peak Hourly Velocity",
                    peak.billCount.toString() + " sales in window", "View Reports", viewReportsDestination
                )
            )
        } else {
            recommendations.add(
                RecommendationItem(
                    "rec_sales_peak_insufficient", RecommendationCategory.SALES, "Peak hours pattern in progress",
                    RecommendationPriority.INFO, "Limited Data", -9079435, R.drawable.ic_reports, -9079435,
                    "$currentBills sales recorded so far (need at least 10 bills to identify busiest hours reliably).",
                    "Continue billing daily in POS to unlock automatic peak customer hour patterns.",
                    "Minimum Threshold", "$currentBills / 10 bills", "View Reports", viewReportsDestination
                )
            )
        }
        for ((balance, ageDays) in sortedBalances.take(3)) {
            val amount = balance.outstanding
            val customerName = balance.customerName
            val customerId = balance.customerId
            // A debt is HIGH when it is at least 1000 or at least 14 days old, and MEDIUM
            // otherwise. For example, 500 owed for 20 days is HIGH with the badge "Overdue (20d)".
            val priority = if (!(amount >= 1000.0) && ageDays < 14) {
                RecommendationPriority.MEDIUM
            } else {
                RecommendationPriority.HIGH
            }
            val color = if (priority == RecommendationPriority.HIGH) -1754827 else -26624
            val badge = if (ageDays >= 14) "Overdue (" + ageDays + "d)" else "Payment Due"
            val ageNote = if (ageDays > 0) " (oldest debt from $ageDays days ago)" else ""
            val entries = balance.entryCount
            val evidence = customerName + " owes " + CurrencyFormatter.format(amount) + ageNote +
                (if (entries > 0) " across $entries credit entries" else "") + "."
            recommendations.add(
                RecommendationItem(
                    "rec_cust_" + customerId, RecommendationCategory.SALES,
                    "Collect " + CurrencyFormatter.format(amount) + " from " + customerName, priority, badge, color,
                    R.drawable.ic_people, color, evidence,
                    "Follow up with customer to collect pending khata balance and improve cash flow.",
                    "Outstanding Balance", CurrencyFormatter.format(amount), "View Customer",
                    R.id.action_aiRecommendationsFragment_to_customerDetailFragment, mapOf("customer_id" to customerId)
                )
            )
        }
        // Urgent items are repeated at the top under the to-do category
        val todoToday = recommendations
            .filter {
                it.priority == RecommendationPriority.HIGH ||
                    (it.priority == RecommendationPriority.MEDIUM && it.category == RecommendationCategory.INVENTORY)
            }
            .map { it.copy(category = RecommendationCategory.TODO_TODAY) }
        recommendations.addAll(0, todoToday)

        // Slow movers are reshaped as ranking items. Their revenue and bill counts are looked up
        // by id and default to zero when the product is missing from a ranking.
        val slowMovers = slowMoving.map { (product, unitsSold) ->
            TopSellingItem(
                product.id, product.name, unitsSold, revenueById[product.id] ?: 0.0, billCountById[product.id] ?: 0
            )
        }
        val busyHourList = hourlySales.filter { it.billCount >= 2 }
        // Takes the first five balances in the caller's order, not the sorted order used for the
        // debt recommendations.
        val topDebtors = customerBalances.take(5)
        return AiInsightsSummary(
            currentRevenue, profitCoverage.estimatedProfit, profitCoverage, currentBills, averageBill,
            previousRevenue, previousBills, cashTotal, digitalTotal, creditTotal, activeProducts.size, lowStock.size,
            topSellingByUnits, slowMovers, predictions, busyHourList, salesBreakdown, topDebtors, now, period,
            topSellingByRevenue, recommendations, highlights, changePercent, declineReason
        )
    }

    /**
     * Returns true only when the trimmed text is 4 to 36 characters long and contains at least two
     * different characters. For example, "aaaa" gives false, "aaab" gives true, and "abc" gives
     * false because it is too short.
     */
    fun hasMixedChars(str: String): Boolean {
        val trimmed = str.trim()
        if (trimmed.length in 4..36) {
            for (i in trimmed.indices) {
                if (trimmed[i] != trimmed.first()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Only null or zero length counts as empty, so a string of spaces returns false.
     */
    fun isNullOrEmpty(str: String?): Boolean = str == null || str.isEmpty()
}

// The insights code reads these models under the names the rest of the app gives them elsewhere.
private val TopSellingItem.quantity: Double get() = totalQuantity
private val TopSellingItem.revenue: Double get() = totalRevenue
private val TopSellingItem.billCount: Int get() = transactionCount
private val HourlySalesTotal.hour: Int get() = hourOfDay
private val HourlySalesTotal.billCount: Int get() = saleCount
private val HourlySalesTotal.revenue: Double get() = totalAmount
private val PeriodRange.dayCount: Int get() = daysCount
private val CustomerBalance.oldestDebtAt: Long? get() = oldestCreditDate
private val CustomerBalance.outstanding: Double get() = balance
private val CustomerBalance.customerName: String get() = name
private val CustomerBalance.entryCount: Int get() = creditCount
/**
 * Calls adjustedGrossProfit again on every read; buildAiInsights reads it once, when building the
 * summary.
 */
private val ProfitCoverage.estimatedProfit: Double get() = adjustedGrossProfit()
private val ProductEntity.costPrice: Double get() = purchasePrice
