/*
 * The update status that the About screen shows when no check is running: an update found by the
 * hosted check, updates from a hosted manifest or link, or updates left to Google Play. Builds for
 * other ABIs than the device supports are not offered, so a device with no ABI gets the store text.
 */
package com.oblelin.datafleepos.ui.about

import androidx.annotation.StringRes
import app.about.AboutUiState
import com.oblelin.pos.R

class PutXlAutoUpdate(@StringRes val titleRes: Int, @StringRes val descriptionRes: Int) {
    companion object {
        fun statusFor(state: AboutUiState, supportedAbis: Array<String>): PutXlAutoUpdate = when {
            state.hasUpdateAvailable && supportedAbis.isNotEmpty() ->
                PutXlAutoUpdate(R.string.about_update_state_available, R.string.about_update_state_available_desc)
            state.hasUpdateLink || state.hasHostedManifest ->
                PutXlAutoUpdate(R.string.about_update_state_current, R.string.about_update_state_current_desc)
            else -> PutXlAutoUpdate(R.string.about_update_state_play, R.string.about_update_state_play_desc)
        }
    }
}
