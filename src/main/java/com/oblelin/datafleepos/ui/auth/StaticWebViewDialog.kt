/*
 * Shows a document kept as an XML resource (res/xml, for example the privacy policy) in a WebView
 * inside a dialog. Each element of the resource becomes the HTML element of the same name and its
 * text is escaped, so the page needs no network and no file outside the app.
 */
package com.oblelin.datafleepos.ui.auth

import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import androidx.annotation.XmlRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.xmlpull.v1.XmlPullParser

class StaticWebViewDialog(
    private val context: Context,
    private val title: String,
    @XmlRes private val xmlRes: Int,
) {
    fun show(): AlertDialog {
        val webView = WebView(context)
        webView.loadDataWithBaseURL(null, toHtml(), "text/html", "UTF-8", null)
        return MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setView(webView)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun toHtml(): String {
        val html = StringBuilder("<html><body>")
        context.resources.getXml(xmlRes).use { parser ->
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> if (parser.name != "document") html.append('<').append(parser.name).append('>')
                    XmlPullParser.END_TAG -> if (parser.name != "document") html.append("</").append(parser.name).append('>')
                    XmlPullParser.TEXT -> html.append(TextUtils.htmlEncode(parser.text.trim()))
                }
            }
        }
        return html.append("</body></html>").toString()
    }
}
