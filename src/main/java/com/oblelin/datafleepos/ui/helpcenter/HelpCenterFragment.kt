/*
 * Inflates the help center layout and attaches no listeners or data of its own to its views.
 */
package com.oblelin.datafleepos.ui.helpcenter

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.oblelin.pos.R

class HelpCenterFragment : Fragment(R.layout.fragment_help_center) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
