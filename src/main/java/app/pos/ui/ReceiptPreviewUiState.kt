package app.pos.ui

import app.model.SaleDetail
import com.oblelin.datafleepos.data.local.entity.SettingsEntity

/**
 * Holds the receipt preview screen's state. The defaults describe a just-saved, unprinted sale on
 * 58 mm paper at 32 characters per line, with the watermark shown, no print job pending and no
 * sale detail or settings loaded.
 */
data class ReceiptPreviewUiState(
    val saleId: String = "",
    val printableContent: String = "",
    val paperWidthMm: Int = 58,
    val charsPerLine: Int = 32,
    val isPrinting: Boolean = false,
    val lastPrintSucceeded: Boolean = false,
    val printStatusText: String = "Sale saved. Print when ready.",
    val activePrintJobId: String? = null,
    val hasPendingPrintJob: Boolean = false,
    val detail: SaleDetail? = null,
    val settings: SettingsEntity? = null,
    val showWatermark: Boolean = true,
    val receiptRenderKey: String = "",
)
