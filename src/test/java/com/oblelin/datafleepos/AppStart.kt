/*
 * The start, host side only: boots the app under Robolectric from the Application and the launcher
 * activity that the manifest names, lets the first screens run (splash, then sign-in), prints what
 * the screen shows (class, id and text of each visible view, with its bounds) and saves a PNG drawn
 * from the laid-out views, an open dialog on top (target/start/screen.png, or -Dstart.out=DIR).
 * The device is online.
 * -Dstart.tap="Agree & Continue,..." taps the visible views with those texts in turn, as a user
 * would, and prints the screen after each tap; an open dialog is printed with the screen. A TEXT may
 * also be a view's id name; a tap goes to the nearest clickable view around the one found (a list's
 * row that is not clickable gets an item click).
 * -Dstart.type="ID_OR_HINT=TEXT,..." types TEXT, before a tap, into each visible EditText whose id
 * name or hint is ID_OR_HINT, each once; TEXT "{log:TAG}" is the last word of the latest log line
 * with that tag (e.g. the code that the sign-in stand-in "mails" to the log).
 * A tap entry "{scan:CODE}" sends the key events of CODE, then Enter, as a keyboard-wedge barcode scanner does.
 * Its name matches no surefire test pattern, so it runs only when asked for:
 *   mvn -B verify -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.oblelin.datafleepos

import android.app.Activity
import android.app.Application
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class AppStart {
    @Test
    fun start() {
        AndroidKeyStoreStandIn.install()
        val app: Application = RuntimeEnvironment.getApplication()
        // A device runs the app in its default process, named after the package (the manifest sets no
        // android:process); Robolectric names neither so, and WorkManager would then drop the app's work
        // as a secondary process's.
        app.applicationInfo.processName = app.packageName
        ShadowApplication.setProcessName(app.packageName)
        println("Application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no launcher activity")
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        println("Launcher activity: ${activityClass.name}")
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) // as an online device's network is
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        val controller = Robolectric.buildActivity(activityClass, launch).setup()
        settle()
        val activity = controller.get()
        val root = activity.window.decorView
        show(root)
        System.getProperty("start.tap").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { label ->
            typeAndShow(root)
            if (label.startsWith("{scan:")) { scan(activity, label.removePrefix("{scan:").removeSuffix("}")); settle(); show(root); return@forEach }
            val target = windows(root).firstNotNullOfOrNull { find(it, label) } ?: error("no visible view shows \"$label\"")
            println("Tap \"$label\"")
            tap(target)
            settle()
            show(root)
        }
        typeAndShow(root)
        val out = File(System.getProperty("start.out") ?: "target/start")
        out.mkdirs()
        val png = File(out, "screen.png")
        ImageIO.write(draw(root), "png", png)
        println("Saved ${png.absolutePath}")
    }

    /** A tap on [target]: the nearest clickable view around it, else, in a list (a list dialog's rows), an item click. */
    private fun tap(target: View) {
        val path = generateSequence(target) { it.parent as? View }.toList()
        val row = path.indexOfFirst { it.parent is AdapterView<*> }
        val clickable = (if (row < 0) path else path.take(row)).firstOrNull { it.isClickable }
        if (clickable != null || row < 0) {
            (clickable ?: target).performClick()
            return
        }
        val list = path[row].parent as AdapterView<*>
        val position = list.getPositionForView(path[row])
        list.performItemClick(path[row], position, list.getItemIdAtPosition(position))
    }

    /** A keyboard-wedge scanner's input: the key events of [code], then Enter, at the scanner's pace (all within 60 ms). */
    private fun scan(activity: Activity, code: String) {
        println("Scan \"$code\"")
        val now = SystemClock.uptimeMillis()
        (KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray()).toList() +
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).map { KeyEvent(now, now, it, KeyEvent.KEYCODE_ENTER, 0) })
            .forEach { activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(it, now, 0)) }
    }

    /** Lets the start-up work run: background threads get real time, the main looper's clock is
     *  moved on in steps (8 s in all), so a screen can hand over to the next one. */
    private fun settle() = repeat(32) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    private val typing = System.getProperty("start.type").orEmpty().split(',')
        .mapNotNull { entry -> entry.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1] } }.toMutableList()

    /** Types the first pending entry of each field that is shown (a second entry for one field waits for a
     *  later step), on an open dialog if there is one (a field behind it is out of reach); if it typed any,
     *  lets the screen react and prints it. */
    private fun typeAndShow(root: View) = typing.toList().distinctBy { it.first }.mapNotNull { entry ->
        val top = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: root
        val field = find(top, entry.first) { v -> v is EditText && v.hint?.toString() == entry.first }
            as? EditText ?: return@mapNotNull null
        val text = if (!entry.second.startsWith("{log:")) entry.second
            else ShadowLog.getLogsForTag(entry.second.removePrefix("{log:").removeSuffix("}")).last().msg.substringAfterLast(' ')
        println("Type \"$text\" into ${idName(field)}")
        field.setText(text)
        typing.remove(entry)
        field
    }.let { typed ->
        if (typed.isEmpty()) return@let
        settle()
        // A field with suggestions opens their list, as it does under a user's typing.
        typed.forEach { (it as? AutoCompleteTextView)?.takeIf { f -> (f.adapter?.count ?: 0) > 0 }?.showDropDown() }
        show(root)
    }

    private var lastToast: Any? = null

    private fun windows(root: View): List<View> =
        popups() + listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, root)

    /** The open popup windows (a toolbar's overflow menu), the newest first. */
    private fun popups(): List<View> = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
        .filter { it.javaClass.name.startsWith("android.widget.PopupWindow") }.reversed()

    private fun show(root: View) {
        println("Screen (${root.width}x${root.height} px):")
        dump(root, 0)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            println("Dialog on top:")
            dump(it, 1)
        }
        popups().forEach { println("Popup on top:"); dump(it, 1) }
        ShadowToast.getLatestToast()?.takeIf { it != lastToast }?.let { lastToast = it; println("Toast: \"${ShadowToast.getTextOfLatestToast()}\"") }
    }

    private fun find(view: View, label: String, match: (View) -> Boolean = { it is TextView && it.text?.toString() == label || it.contentDescription?.toString() == label }): View? {
        if (view.visibility != View.VISIBLE) return null
        if (match(view) || idName(view) == "@id/$label") return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), label, match)?.let { return it }
        return null
    }

    private fun idName(view: View): String =
        if (view.id == View.NO_ID) "" else runCatching { "@id/" + view.resources.getResourceEntryName(view.id) }.getOrDefault("#" + view.id)

    private fun dump(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE || view.width == 0 || view.height == 0) return
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val text = when (view) {
            is EditText -> " text=\"${view.text}\" hint=\"${view.hint ?: ""}\""
            is TextView -> if (view.text.isNullOrEmpty()) "" else " text=\"${view.text}\""
            else -> if (view.contentDescription.isNullOrEmpty()) "" else " desc=\"${view.contentDescription}\""
        }
        println("  ".repeat(depth) + view.javaClass.simpleName + " " + idName(view) + text + " [" + at[0] + "," + at[1] + " " + view.width + "x" + view.height + "]")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
    }

    /** Draws each visible view: its background colour, an outline, and its text. */
    private fun draw(root: View): BufferedImage {
        val image = BufferedImage(maxOf(root.width, 1), maxOf(root.height, 1), BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        val density = root.resources.displayMetrics.density
        paint(g, root, density, 0, 0)
        // An open dialog is drawn on top, centred, over a dimmed screen.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            g.color = Color(0, 0, 0, 0x66)
            g.fillRect(0, 0, image.width, image.height)
            val dx = (root.width - it.width) / 2
            val dy = (root.height - it.height) / 2
            val panel = (it as? ViewGroup)?.getChildAt(0) ?: it
            val at = IntArray(2).also { p -> panel.getLocationInWindow(p) }
            g.color = Color.WHITE
            g.fillRect(dx + at[0], dy + at[1], panel.width, panel.height)
            paint(g, it, density, dx, dy)
        }
        g.dispose()
        return image
    }

    private fun paint(g: Graphics2D, view: View, density: Float, dx: Int, dy: Int) {
        if (view.visibility != View.VISIBLE || view.width == 0 || view.height == 0) return
        val at = IntArray(2).also { view.getLocationInWindow(it) }.also { it[0] += dx; it[1] += dy }
        (view.background as? ColorDrawable)?.let {
            g.color = Color(it.color, true)
            g.fillRect(at[0], at[1], view.width, view.height)
        }
        g.color = Color(0xCC, 0xCC, 0xCC)
        g.stroke = BasicStroke(1f)
        g.drawRect(at[0], at[1], view.width - 1, view.height - 1)
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().ifEmpty { (view as? EditText)?.hint?.toString().orEmpty() }
            if (text.isNotEmpty()) {
                runCatching {
                    g.color = Color(view.currentTextColor, true)
                    g.font = Font(Font.SANS_SERIF, Font.PLAIN, maxOf(8, view.textSize.toInt()))
                    val lines = text.split('\n')
                    lines.forEachIndexed { i, line ->
                        g.drawString(line, at[0] + view.paddingLeft, at[1] + view.paddingTop + (i + 1) * (view.textSize + 4 * density).toInt())
                    }
                }
            }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) paint(g, view.getChildAt(i), density, dx, dy)
    }
}
