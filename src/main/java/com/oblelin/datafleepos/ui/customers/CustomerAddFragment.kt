/*
 * Collects a name and phone for a new ledger account, optionally prefilled from navigation
 * arguments, and hands them to CustomerLedgerViewModel.addCustomer. The outcome comes back
 * asynchronously through operationState, which is watched for the view's lifetime. Success shows a
 * toast and pops back. Error shows a toast and keeps the form open. Both outcomes reset the state
 * first.
 */
package com.oblelin.datafleepos.ui.customers

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import app.customers.LedgerOperationState
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.oblelin.pos.R
import app.currency.CurrencyFormatter
import app.customers.CustomerLedgerViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class CustomerAddFragment : HiltFragment(R.layout.fragment_customer_add) {
    val viewModel: CustomerLedgerViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnBack: View = view.findViewById(R.id.button_back)
        val btnCancel: View = view.findViewById(R.id.button_cancel)
        val btnSave: View = view.findViewById(R.id.button_add_customer)
        
        val nameInput: EditText = view.findViewById(R.id.input_name)
        val phoneInput: EditText = view.findViewById(R.id.input_phone)
        
        val gstinLayout: com.google.android.material.textfield.TextInputLayout? =
            view.findViewById(R.id.layout_gstin)
            
        // The hint wording depends only on CurrencyFormatter.isIndianContext. gstinLayout is
        // nullable, so a layout without this field is tolerated.
        gstinLayout?.hint =
            if (CurrencyFormatter.isIndianContext("", "")) "GST Number (Optional)" else "Tax ID / VAT (Optional)"

        // Each argument fills its field only when present; absent keys leave the inputs empty.
        arguments?.getString("customer_name")?.let { nameInput.setText(it) }
        arguments?.getString("customer_phone")?.let { phoneInput.setText(it) }

        btnBack.setOnClickListener { findNavController().popBackStack() }
        btnCancel.setOnClickListener { findNavController().popBackStack() }
        
        btnSave.setOnClickListener {
            val name = nameInput.text.toString()
            val phone = phoneInput.text.toString()
            
            // A blank or whitespace-only name is ignored without any message; the phone may be
            // empty.
            if (name.isNotBlank()) {
                viewModel.addCustomer(name, phone, arguments?.getString("customer_id"))
            }
        }

        // Tied to the view lifecycle, so collection stops when the view is destroyed even if the
        // fragment survives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.operationState.collect { state ->
                if (state is LedgerOperationState.Success) {
                    // Resets the shared state before leaving, so it no longer holds Success.
                    viewModel.resetOperationState()
                    Toast.makeText(requireContext(), "Customer added", Toast.LENGTH_SHORT).show()
                    findNavController().popBackStack()
                } else if (state is LedgerOperationState.Error) {
                    viewModel.resetOperationState()
                    Toast.makeText(requireContext(), "Failed to add customer", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
