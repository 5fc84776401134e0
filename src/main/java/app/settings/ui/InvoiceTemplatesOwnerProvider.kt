/*
 * Returns a lambda that reads the host activity only when invoked, returning its ViewModelStore
 * for 0, creation extras for 1, otherwise its default factory.
 */
package app.settings.ui

import com.oblelin.datafleepos.ui.settings.InvoiceTemplatesFragment

private fun InvoiceTemplatesFragment.invoiceTemplateSharedOwnerProvider(caseIndex: Int): () -> Any = {
    when (caseIndex) {
        0 -> requireActivity().viewModelStore
        1 -> requireActivity().defaultViewModelCreationExtras
        else -> requireActivity().defaultViewModelProviderFactory
    }
}
