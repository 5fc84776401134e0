/*
 * Exports the product list as a CSV file. The button proposes a timestamped name and opens the
 * system create-document picker. The chosen URI goes to the view model's export, and any non-null
 * export message is shown as a toast.
 */
package com.oblelin.datafleepos.ui.settings

import app.activitytasks.HiltFragment
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.settings.ui.SettingsViewModel
import com.oblelin.pos.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ProductsDataFragment : HiltFragment(R.layout.fragment_products_data) {

    val viewModel: SettingsViewModel by viewModels()

    /**
     * The launcher is registered as a field initializer because result launchers must be
     * registered before the fragment is started. A null URI means the picker was cancelled, so
     * nothing is exported.
     */
    val exportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) {
            viewModel.exportProductsCsv(uri)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialToolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }

        view.findViewById<MaterialButton>(R.id.button_export_products_csv)
            .setOnClickListener {
                // The stamp is minute-precise, so two exports in the same minute propose the same
                // name. Locale.US keeps the digits ASCII whatever the device locale is.
                val date = SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(Date())
                exportLauncher.launch("products_$date.csv")
            }

        viewLifecycleOwner.lifecycleScope.launch {
            // Null messages are skipped, so only real results show a toast.
            viewModel.exportMessage.collect { message ->
                if (message != null) {
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
