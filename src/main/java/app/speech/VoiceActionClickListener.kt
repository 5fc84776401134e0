/*
 * Handles the voice bottom sheet's buttons, and the action code fixed at construction decides what
 * a click does. Code 0 clears the pending items and chips, 1 sends every pending item into the POS
 * view model's cart, and 2 closes the sheet. Any other value toggles listening. All state lives on
 * the VoiceInputBottomSheet passed in, so the listener keeps no data of its own.
 */
package app.speech

import android.content.SharedPreferences

/**
 * Action Click Listener.
 */
class VoiceActionClickListener(
    val fragment: VoiceInputBottomSheet,
    val action: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (action) {
            0 -> { // clear
                // The pending list is emptied before refreshPendingList so the redraw sees no
                // items, and the chip strip is hidden once its chips are gone.
                fragment.pendingItems.clear()
                fragment.refreshPendingList()
                fragment.chipGroup.removeAllViews()
                fragment.scrollChips.visibility = android.view.View.GONE
                fragment.showResult(0)
            }
            
            1 -> { // confirm
                val itemsToAdd = fragment.pendingItems
                // With no pending items, confirm does nothing at all: no cart change, chime, toast
                // or dismiss.
                if (itemsToAdd.isNotEmpty()) {
                    // Feed accepted items one by one
                    for (item in itemsToAdd) {
                        val product = item.product
                        // Items with a null product, or a sheet without a posFragment, are skipped
                        // silently, yet their quantities still count toward the toast total below.
                        if (product != null && fragment.posFragment != null) {
                            val qty = item.quantity
                            val viewModel = fragment.posFragment!!.viewModel
                            viewModel.addItem(
                                product = product,
                                defaultQty = qty,
                                isDelta = true
                            )
                        }
                    }

                    // Beep sound chime
                    val prefs = fragment.accessibilityPrefs
                    // The chime is on by default when the preference has never been set.
                    if (prefs.prefs.getBoolean("pref_voice_chime", true)) {
                        try {
                            val toneGen = android.media.ToneGenerator(android.media.AudioManager.STREAM_MUSIC, 80)
                            toneGen.startTone(android.media.ToneGenerator.TONE_PROP_BEEP2, 180)
                            // The generator is released 200 ms later on the main looper, just
                            // after the 180 ms tone ends, so it is not freed mid-tone; any failure
                            // here is swallowed.
                            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({ toneGen.release() }, 200)
                        } catch (e: Exception) {
                            // Tone playback failures are ignored
                        }
                    }

                    val totalQty = itemsToAdd.sumOf { it.quantity }
                    // Only a total of exactly 1.0 gets the singular text; for example, 0.5 + 1.5 =
                    // 2.0 gives "Added <formatQuantity(2.0)> items to cart".
                    val qtyText = if (totalQty == 1.0) "Added 1 item to cart" else "Added ${VoiceInputBottomSheet.formatQuantity(totalQty)} items to cart"
                    android.widget.Toast.makeText(
                        fragment.requireContext(),
                        qtyText,
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    
                    fragment.dismiss()
                }
            }
            
            2 -> { // cancel
                fragment.dismiss()
            }
            
            else -> { // mic button
                // Any action code other than 0, 1 or 2 reaches this branch, which flips between
                // stopping and starting recognition based on isListening.
                if (fragment.isListening) {
                    fragment.stopListening()
                } else {
                    fragment.startListening()
                }
            }
        }
    }
}
