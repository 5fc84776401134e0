/*
 * Maps one argument to a result picked by a numeric id: printer-service binder calls, printer
 * option filters, colour darkness, byte-to-hex text, and steps up Android context, navigation and
 * view hierarchies. Each instance keeps one behaviour for its lifetime. invoke casts its argument
 * to the type that behaviour expects, so a wrong argument throws ClassCastException. Ids 0 and 1
 * work together: id 0 makes the binder call and passes an id-1 instance to fill the request
 * parcel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.printer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.IBinder
import android.os.Parcel
import android.view.View
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavController
import androidx.navigation.NavControllerViewModel
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import app.receivers.BuiltInPrinter
import com.oblelin.pos.R
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/** Single-argument function whose behaviour is selected by [id]. */
class ConversionFunction(private val id: Int) : (Any?) -> Any? {

    /**
     * Selects behaviour 0, the binder call; the printer argument is not stored.
     */
    constructor(@Suppress("UNUSED_PARAMETER") printer: BuiltInPrinter) : this(0)

    override fun invoke(o: Any?): Any? = when (id) {
        0 -> {
            // Transaction 2 returns a string from the printer service.
            val binder = o as IBinder
            // The id-1 instance is the request writer, and it leaves the parcel empty.
            val reply = BuiltInPrinter.transact(binder, 2, ConversionFunction(1))
            try {
                // readException rethrows any exception the service reported before the string is
                // read, and the finally block recycles the reply on both paths.
                reply.readException()
                reply.readString()
            } finally {
                reply.recycle()
            }
        }
        1 -> {
            o as Parcel
            Unit
        }
        2 -> !(o as PrinterDeviceOption).likelyPrinter
        3 -> (o as PrinterDeviceOption).displayName.lowercase()
        4 -> {
            // Opaque colours with low perceived luminance count as dark.
            val color = o as Int
            val alpha = Color.alpha(color)
            val red = Color.red(color)
            val green = Color.green(color)
            // Standard luma weights scaled to 0..1: mid-grey 128,128,128 gives about 0.50 and
            // counts as dark, while white gives 1.0 and does not.
            val luminance = (Color.blue(color) * 0.114f + (green * 0.587f + red * 0.299f)) / 255.0f
            alpha > 127 && luminance < 0.62f
        }
        5 -> o == null
        // Formats a byte as two lowercase hex digits, so the byte -1 becomes ff.
        6 -> "%02x".format(o as Byte)
        7 -> "%02x".format(o as Byte)
        8 -> {
            val context = o as Context
            if (context is ContextWrapper) context.baseContext else null
        }
        9 -> {
            val context = o as Context
            if (context is ContextWrapper) context.baseContext else null
        }
        10 -> {
            o as CreationExtras
            NavControllerViewModel()
        }
        11 -> {
            val context = o as Context
            (context as? ContextWrapper)?.baseContext
        }
        12 -> (o as Context) as? Activity
        13 -> (o as NavDestination).parent
        14 -> {
            val destination = o as NavDestination
            if (destination is NavGraph) destination.findNode(destination.startDestinationId) else null
        }
        15 -> (o as View).parent as? View
        16 -> {
            // The tag may hold the controller directly or through a WeakReference, which yields
            // null once cleared.
            val tag = (o as View).getTag(R.id.nav_controller_view_tag)
            when (tag) {
                is WeakReference<*> -> tag.get() as NavController?
                is NavController -> tag
                else -> null
            }
        }
        17 -> "%02x".format(o as Byte)
        else -> (o as CoroutineContext.Element) as? CoroutineDispatcher
    }
}
