/*
 * Runs a caller-supplied SQL query against a SQLiteConnection and maps its rows into one of four
 * entity types, chosen by queryKind. The query text comes from the caller, but invoke assumes a
 * fixed parameter layout: shopId at position 1 and one placeholder for each entry of ids after it.
 * Each branch resolves its column indices by name, steps through every row and collects the
 * entities into an ArrayList. invoke returns that list as Any?, so the caller must cast it to the
 * list type that matches the queryKind it passed.
 */
package app.data.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity

// queryKind: 0 customer ledger, 1 purchases, 2 sales, anything else stock movements
class EntityQueryBlock(private val queryKind: Int, private val sql: String,
  private val shopId: String, private val ids: ArrayList<String>) : (SQLiteConnection) -> Any? {

  /**
   * Prepares, binds, maps and closes in one pass. The statement never escapes this call, so the
   * returned list holds plain values.
   */
  override fun invoke(connection: SQLiteConnection): Any? {
    // Preparing throws if sql is not valid SQLite, before any binding happens.
    val stmt = connection.prepare(sql)
    try {
      // shopId always occupies the first placeholder, so the sql string must place its shop
      // condition before the id placeholders.
      stmt.bindText(1, shopId)
      // Ids fill positions 2 onward in list order: for ids ["x", "y", "z"], x is bound at 2, y at
      // 3 and z at 4, so the SQL needs exactly four placeholders. An empty ids list binds nothing
      // past position 1.
      var i = 2
      for (id in ids) {
        stmt.bindText(i, id)
        i++
      }
      // The when is the return value. Any queryKind other than 0, 1 or 2 falls through to the
      // stock-movement mapping instead of failing, so a wrong kind surfaces as a missing-column
      // exception from getColumnIndexOrThrow unless the query happens to have those columns.
      return when (queryKind) {
        0 -> {
          // Column lookups happen after binding but before the first step, and they throw if the
          // query does not select a column with that name. The sql for each kind must therefore
          // return every column listed in its branch.
          val columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
          val columnIndexOfShopId = getColumnIndexOrThrow(stmt, "shopId")
          val columnIndexOfCustomerId = getColumnIndexOrThrow(stmt, "customerId")
          val columnIndexOfSaleId = getColumnIndexOrThrow(stmt, "saleId")
          val columnIndexOfAmount = getColumnIndexOrThrow(stmt, "amount")
          val columnIndexOfEntryType = getColumnIndexOrThrow(stmt, "entryType")
          val columnIndexOfNote = getColumnIndexOrThrow(stmt, "note")
          val columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
          val columnIndexOfSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
          val result = ArrayList<CustomerLedgerEntity>()
          // Each successful step maps one row. When step returns false the loop ends, so an empty
          // query yields an empty list.
          while (stmt.step()) {
            val _tmpId: String
            _tmpId = stmt.getText(columnIndexOfId)
            val _tmpShopId: String
            _tmpShopId = stmt.getText(columnIndexOfShopId)
            val _tmpCustomerId: String
            _tmpCustomerId = stmt.getText(columnIndexOfCustomerId)
            // saleId is the one ledger column checked with isNull, so a NULL there becomes null.
            // The other columns are read directly into non-null fields.
            val _tmpSaleId: String?
            if (stmt.isNull(columnIndexOfSaleId)) {
              _tmpSaleId = null
            } else {
              _tmpSaleId = stmt.getText(columnIndexOfSaleId)
            }
            val _tmpAmount: Double
            // amount is a plain Double with no paise companion in ledger rows.
            _tmpAmount = stmt.getDouble(columnIndexOfAmount)
            val _tmpEntryType: String
            _tmpEntryType = stmt.getText(columnIndexOfEntryType)
            // note is read straight into a non-null String here, unlike the nullable note of a
            // sale in branch 2.
            val _tmpNote: String
            _tmpNote = stmt.getText(columnIndexOfNote)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
            val _tmpSyncStatus: String
            _tmpSyncStatus = stmt.getText(columnIndexOfSyncStatus)
            // Constructor arguments are named, so the entity's parameter order can change without
            // breaking this mapping. A renamed or added parameter must still be mirrored here.
            result.add(CustomerLedgerEntity(
              id = _tmpId,
              shopId = _tmpShopId,
              customerId = _tmpCustomerId,
              saleId = _tmpSaleId,
              amount = _tmpAmount,
              entryType = _tmpEntryType,
              note = _tmpNote,
              createdAt = _tmpCreatedAt,
              syncStatus = _tmpSyncStatus
            ))
          }
          result
        }
        // Purchase rows carry both a Double totalAmount and a Long totalAmountPaise, plus an
        // itemCount and a totalQuantity that are read as different types.
        1 -> {
          val columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
          val columnIndexOfShopId = getColumnIndexOrThrow(stmt, "shopId")
          val columnIndexOfPurchaseNumber = getColumnIndexOrThrow(stmt, "purchaseNumber")
          val columnIndexOfSupplierName = getColumnIndexOrThrow(stmt, "supplierName")
          val columnIndexOfInvoiceNumber = getColumnIndexOrThrow(stmt, "invoiceNumber")
          val columnIndexOfPurchaseDate = getColumnIndexOrThrow(stmt, "purchaseDate")
          val columnIndexOfTotalAmount = getColumnIndexOrThrow(stmt, "totalAmount")
          val columnIndexOfTotalAmountPaise = getColumnIndexOrThrow(stmt, "totalAmountPaise")
          val columnIndexOfPaymentStatus = getColumnIndexOrThrow(stmt, "paymentStatus")
          val columnIndexOfPaymentMode = getColumnIndexOrThrow(stmt, "paymentMode")
          val columnIndexOfItemCount = getColumnIndexOrThrow(stmt, "itemCount")
          val columnIndexOfTotalQuantity = getColumnIndexOrThrow(stmt, "totalQuantity")
          val columnIndexOfNotes = getColumnIndexOrThrow(stmt, "notes")
          val columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
          val columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
          val columnIndexOfSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
          val result = ArrayList<PurchaseEntity>()
          // Each row becomes one PurchaseEntity, in the order the query returns rows.
          while (stmt.step()) {
            val _tmpId: String
            _tmpId = stmt.getText(columnIndexOfId)
            val _tmpShopId: String
            _tmpShopId = stmt.getText(columnIndexOfShopId)
            val _tmpPurchaseNumber: String
            _tmpPurchaseNumber = stmt.getText(columnIndexOfPurchaseNumber)
            val _tmpSupplierName: String
            _tmpSupplierName = stmt.getText(columnIndexOfSupplierName)
            // invoiceNumber is the only purchase column checked with isNull, so a NULL there
            // becomes null.
            val _tmpInvoiceNumber: String?
            if (stmt.isNull(columnIndexOfInvoiceNumber)) {
              _tmpInvoiceNumber = null
            } else {
              _tmpInvoiceNumber = stmt.getText(columnIndexOfInvoiceNumber)
            }
            val _tmpPurchaseDate: Long
            _tmpPurchaseDate = stmt.getLong(columnIndexOfPurchaseDate)
            val _tmpTotalAmount: Double
            _tmpTotalAmount = stmt.getDouble(columnIndexOfTotalAmount)
            // Unlike in the sale branch, totalAmountPaise is a non-null Long read directly with
            // getLong.
            val _tmpTotalAmountPaise: Long
            _tmpTotalAmountPaise = stmt.getLong(columnIndexOfTotalAmountPaise)
            val _tmpPaymentStatus: String
            _tmpPaymentStatus = stmt.getText(columnIndexOfPaymentStatus)
            val _tmpPaymentMode: String
            _tmpPaymentMode = stmt.getText(columnIndexOfPaymentMode)
            val _tmpItemCount: Int
            // itemCount is narrowed from the stored 64-bit integer with toInt, which keeps the low
            // 32 bits, so a count of 12 stays 12. totalQuantity is a Double, so fractional
            // quantities such as 2.5 survive.
            _tmpItemCount = stmt.getLong(columnIndexOfItemCount).toInt()
            val _tmpTotalQuantity: Double
            _tmpTotalQuantity = stmt.getDouble(columnIndexOfTotalQuantity)
            val _tmpNotes: String
            _tmpNotes = stmt.getText(columnIndexOfNotes)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = stmt.getLong(columnIndexOfUpdatedAt)
            val _tmpSyncStatus: String
            _tmpSyncStatus = stmt.getText(columnIndexOfSyncStatus)
            // Arguments are named and mirror the lookups above. A new PurchaseEntity column needs
            // a lookup, a read and an argument here.
            result.add(PurchaseEntity(
              id = _tmpId,
              shopId = _tmpShopId,
              purchaseNumber = _tmpPurchaseNumber,
              supplierName = _tmpSupplierName,
              invoiceNumber = _tmpInvoiceNumber,
              purchaseDate = _tmpPurchaseDate,
              totalAmount = _tmpTotalAmount,
              totalAmountPaise = _tmpTotalAmountPaise,
              paymentStatus = _tmpPaymentStatus,
              paymentMode = _tmpPaymentMode,
              itemCount = _tmpItemCount,
              totalQuantity = _tmpTotalQuantity,
              notes = _tmpNotes,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
              syncStatus = _tmpSyncStatus
            ))
          }
          result
        }
        // Sales carry the widest mapping. Subtotal, tax, discount, delivery charge, packing charge
        // and total each come as a Double plus a paise Long that is null-checked on its own.
        2 -> {
          // clientSaleId is looked up next to id, and both are read as non-null text.
          val columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
          val columnIndexOfClientSaleId = getColumnIndexOrThrow(stmt, "clientSaleId")
          val columnIndexOfShopId = getColumnIndexOrThrow(stmt, "shopId")
          val columnIndexOfReceiptNumber = getColumnIndexOrThrow(stmt, "receiptNumber")
          val columnIndexOfSubtotal = getColumnIndexOrThrow(stmt, "subtotal")
          val columnIndexOfSubtotalPaise = getColumnIndexOrThrow(stmt, "subtotalPaise")
          val columnIndexOfTaxAmount = getColumnIndexOrThrow(stmt, "taxAmount")
          val columnIndexOfTaxAmountPaise = getColumnIndexOrThrow(stmt, "taxAmountPaise")
          val columnIndexOfDiscountAmount = getColumnIndexOrThrow(stmt, "discountAmount")
          val columnIndexOfDiscountAmountPaise = getColumnIndexOrThrow(stmt, "discountAmountPaise")
          val columnIndexOfDeliveryChargeAmount = getColumnIndexOrThrow(stmt, "deliveryChargeAmount")
          val columnIndexOfDeliveryChargeAmountPaise =
              getColumnIndexOrThrow(stmt, "deliveryChargeAmountPaise")
          val columnIndexOfPackingChargeAmount = getColumnIndexOrThrow(stmt, "packingChargeAmount")
          val columnIndexOfPackingChargeAmountPaise =
              getColumnIndexOrThrow(stmt, "packingChargeAmountPaise")
          val columnIndexOfTotalAmount = getColumnIndexOrThrow(stmt, "totalAmount")
          val columnIndexOfTotalAmountPaise = getColumnIndexOrThrow(stmt, "totalAmountPaise")
          val columnIndexOfPaymentMode = getColumnIndexOrThrow(stmt, "paymentMode")
          val columnIndexOfCustomerId = getColumnIndexOrThrow(stmt, "customerId")
          val columnIndexOfPaymentStatus = getColumnIndexOrThrow(stmt, "paymentStatus")
          val columnIndexOfCashierId = getColumnIndexOrThrow(stmt, "cashierId")
          val columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
          val columnIndexOfSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
          val columnIndexOfNote = getColumnIndexOrThrow(stmt, "note")
          val columnIndexOfOrderType = getColumnIndexOrThrow(stmt, "orderType")
          val columnIndexOfTableId = getColumnIndexOrThrow(stmt, "tableId")
          val columnIndexOfKitchenTicketId = getColumnIndexOrThrow(stmt, "kitchenTicketId")
          val columnIndexOfTerminalType = getColumnIndexOrThrow(stmt, "terminalType")
          val columnIndexOfStatus = getColumnIndexOrThrow(stmt, "status")
          val columnIndexOfCashReceivedAmount = getColumnIndexOrThrow(stmt, "cashReceivedAmount")
          val columnIndexOfChangeReturnedAmount = getColumnIndexOrThrow(stmt, "changeReturnedAmount")
          val columnIndexOfBilledByStaffName = getColumnIndexOrThrow(stmt, "billedByStaffName")
          val result = ArrayList<SaleEntity>()
          while (stmt.step()) {
            val _tmpId: String
            _tmpId = stmt.getText(columnIndexOfId)
            val _tmpClientSaleId: String
            _tmpClientSaleId = stmt.getText(columnIndexOfClientSaleId)
            val _tmpShopId: String
            _tmpShopId = stmt.getText(columnIndexOfShopId)
            val _tmpReceiptNumber: String
            _tmpReceiptNumber = stmt.getText(columnIndexOfReceiptNumber)
            val _tmpSubtotal: Double
            _tmpSubtotal = stmt.getDouble(columnIndexOfSubtotal)
            // A NULL paise column gives null while the Double beside it is still read. For
            // example, a row can hold 199.5 in subtotal and null in subtotalPaise.
            val _tmpSubtotalPaise: Long?
            if (stmt.isNull(columnIndexOfSubtotalPaise)) {
              _tmpSubtotalPaise = null
            } else {
              _tmpSubtotalPaise = stmt.getLong(columnIndexOfSubtotalPaise)
            }
            val _tmpTaxAmount: Double
            _tmpTaxAmount = stmt.getDouble(columnIndexOfTaxAmount)
            val _tmpTaxAmountPaise: Long?
            if (stmt.isNull(columnIndexOfTaxAmountPaise)) {
              _tmpTaxAmountPaise = null
            } else {
              _tmpTaxAmountPaise = stmt.getLong(columnIndexOfTaxAmountPaise)
            }
            val _tmpDiscountAmount: Double
            _tmpDiscountAmount = stmt.getDouble(columnIndexOfDiscountAmount)
            val _tmpDiscountAmountPaise: Long?
            if (stmt.isNull(columnIndexOfDiscountAmountPaise)) {
              _tmpDiscountAmountPaise = null
            } else {
              _tmpDiscountAmountPaise = stmt.getLong(columnIndexOfDiscountAmountPaise)
            }
            val _tmpDeliveryChargeAmount: Double
            _tmpDeliveryChargeAmount = stmt.getDouble(columnIndexOfDeliveryChargeAmount)
            val _tmpDeliveryChargeAmountPaise: Long?
            if (stmt.isNull(columnIndexOfDeliveryChargeAmountPaise)) {
              _tmpDeliveryChargeAmountPaise = null
            } else {
              _tmpDeliveryChargeAmountPaise = stmt.getLong(columnIndexOfDeliveryChargeAmountPaise)
            }
            val _tmpPackingChargeAmount: Double
            _tmpPackingChargeAmount = stmt.getDouble(columnIndexOfPackingChargeAmount)
            val _tmpPackingChargeAmountPaise: Long?
            if (stmt.isNull(columnIndexOfPackingChargeAmountPaise)) {
              _tmpPackingChargeAmountPaise = null
            } else {
              _tmpPackingChargeAmountPaise = stmt.getLong(columnIndexOfPackingChargeAmountPaise)
            }
            val _tmpTotalAmount: Double
            _tmpTotalAmount = stmt.getDouble(columnIndexOfTotalAmount)
            val _tmpTotalAmountPaise: Long?
            if (stmt.isNull(columnIndexOfTotalAmountPaise)) {
              _tmpTotalAmountPaise = null
            } else {
              _tmpTotalAmountPaise = stmt.getLong(columnIndexOfTotalAmountPaise)
            }
            // paymentMode and paymentStatus are read as plain text; their values are not checked
            // here.
            val _tmpPaymentMode: String
            _tmpPaymentMode = stmt.getText(columnIndexOfPaymentMode)
            val _tmpCustomerId: String?
            if (stmt.isNull(columnIndexOfCustomerId)) {
              _tmpCustomerId = null
            } else {
              _tmpCustomerId = stmt.getText(columnIndexOfCustomerId)
            }
            val _tmpPaymentStatus: String
            _tmpPaymentStatus = stmt.getText(columnIndexOfPaymentStatus)
            val _tmpCashierId: String
            _tmpCashierId = stmt.getText(columnIndexOfCashierId)
            // The createdAt column feeds the entity's timestamp parameter. This is the one place
            // in this branch where the column name and the field name differ.
            val _tmpCreatedAt: Long
            _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
            val _tmpSyncStatus: String
            _tmpSyncStatus = stmt.getText(columnIndexOfSyncStatus)
            val _tmpNote: String?
            if (stmt.isNull(columnIndexOfNote)) {
              _tmpNote = null
            } else {
              _tmpNote = stmt.getText(columnIndexOfNote)
            }
            val _tmpOrderType: String
            _tmpOrderType = stmt.getText(columnIndexOfOrderType)
            // Table and kitchen ticket ids are nullable, so a sale with neither stores null in
            // both fields.
            val _tmpTableId: String?
            if (stmt.isNull(columnIndexOfTableId)) {
              _tmpTableId = null
            } else {
              _tmpTableId = stmt.getText(columnIndexOfTableId)
            }
            val _tmpKitchenTicketId: String?
            if (stmt.isNull(columnIndexOfKitchenTicketId)) {
              _tmpKitchenTicketId = null
            } else {
              _tmpKitchenTicketId = stmt.getText(columnIndexOfKitchenTicketId)
            }
            val _tmpTerminalType: String
            _tmpTerminalType = stmt.getText(columnIndexOfTerminalType)
            val _tmpStatus: String
            _tmpStatus = stmt.getText(columnIndexOfStatus)
            // Cash received and change returned are nullable Doubles with no paise counterpart,
            // and NULL becomes null rather than 0.0.
            val _tmpCashReceivedAmount: Double?
            if (stmt.isNull(columnIndexOfCashReceivedAmount)) {
              _tmpCashReceivedAmount = null
            } else {
              _tmpCashReceivedAmount = stmt.getDouble(columnIndexOfCashReceivedAmount)
            }
            val _tmpChangeReturnedAmount: Double?
            if (stmt.isNull(columnIndexOfChangeReturnedAmount)) {
              _tmpChangeReturnedAmount = null
            } else {
              _tmpChangeReturnedAmount = stmt.getDouble(columnIndexOfChangeReturnedAmount)
            }
            val _tmpBilledByStaffName: String?
            if (stmt.isNull(columnIndexOfBilledByStaffName)) {
              _tmpBilledByStaffName = null
            } else {
              _tmpBilledByStaffName = stmt.getText(columnIndexOfBilledByStaffName)
            }
            // Adding a column to SaleEntity needs three edits in this branch: an index lookup, a
            // read with or without isNull, and a named argument here.
            result.add(SaleEntity(
              id = _tmpId,
              clientSaleId = _tmpClientSaleId,
              shopId = _tmpShopId,
              receiptNumber = _tmpReceiptNumber,
              subtotal = _tmpSubtotal,
              subtotalPaise = _tmpSubtotalPaise,
              taxAmount = _tmpTaxAmount,
              taxAmountPaise = _tmpTaxAmountPaise,
              discountAmount = _tmpDiscountAmount,
              discountAmountPaise = _tmpDiscountAmountPaise,
              deliveryChargeAmount = _tmpDeliveryChargeAmount,
              deliveryChargeAmountPaise = _tmpDeliveryChargeAmountPaise,
              packingChargeAmount = _tmpPackingChargeAmount,
              packingChargeAmountPaise = _tmpPackingChargeAmountPaise,
              totalAmount = _tmpTotalAmount,
              totalAmountPaise = _tmpTotalAmountPaise,
              paymentMode = _tmpPaymentMode,
              customerId = _tmpCustomerId,
              paymentStatus = _tmpPaymentStatus,
              cashierId = _tmpCashierId,
              createdAt = _tmpCreatedAt,
              syncStatus = _tmpSyncStatus,
              note = _tmpNote,
              orderType = _tmpOrderType,
              tableId = _tmpTableId,
              kitchenTicketId = _tmpKitchenTicketId,
              terminalType = _tmpTerminalType,
              status = _tmpStatus,
              cashReceivedAmount = _tmpCashReceivedAmount,
              changeReturnedAmount = _tmpChangeReturnedAmount,
              billedByStaffName = _tmpBilledByStaffName
            ))
          }
          result
        }
        else -> {
          // Stock movements map ten columns. saleId is the only one checked with isNull, so a
          // movement not linked to a sale comes back with saleId null.
          val columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
          // clientMovementId sits beside id, and both are read as non-null text.
          val columnIndexOfClientMovementId = getColumnIndexOrThrow(stmt, "clientMovementId")
          val columnIndexOfShopId = getColumnIndexOrThrow(stmt, "shopId")
          val columnIndexOfProductId = getColumnIndexOrThrow(stmt, "productId")
          val columnIndexOfSaleId = getColumnIndexOrThrow(stmt, "saleId")
          val columnIndexOfQuantityDelta = getColumnIndexOrThrow(stmt, "quantityDelta")
          val columnIndexOfMovementType = getColumnIndexOrThrow(stmt, "movementType")
          val columnIndexOfReason = getColumnIndexOrThrow(stmt, "reason")
          val columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
          val columnIndexOfSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
          val result = ArrayList<StockMovementEntity>()
          while (stmt.step()) {
            val _tmpId: String
            _tmpId = stmt.getText(columnIndexOfId)
            val _tmpClientMovementId: String
            _tmpClientMovementId = stmt.getText(columnIndexOfClientMovementId)
            val _tmpShopId: String
            _tmpShopId = stmt.getText(columnIndexOfShopId)
            val _tmpProductId: String
            _tmpProductId = stmt.getText(columnIndexOfProductId)
            val _tmpSaleId: String?
            if (stmt.isNull(columnIndexOfSaleId)) {
              _tmpSaleId = null
            } else {
              _tmpSaleId = stmt.getText(columnIndexOfSaleId)
            }
            // quantityDelta is read as a Double, so negative values such as -2.0 and fractional
            // ones such as 0.5 come through unchanged.
            val _tmpQuantityDelta: Double
            _tmpQuantityDelta = stmt.getDouble(columnIndexOfQuantityDelta)
            val _tmpMovementType: String
            _tmpMovementType = stmt.getText(columnIndexOfMovementType)
            val _tmpReason: String
            _tmpReason = stmt.getText(columnIndexOfReason)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
            val _tmpSyncStatus: String
            _tmpSyncStatus = stmt.getText(columnIndexOfSyncStatus)
            // One StockMovementEntity is built per row, in the order the query returns rows.
            result.add(StockMovementEntity(
              id = _tmpId,
              clientMovementId = _tmpClientMovementId,
              shopId = _tmpShopId,
              productId = _tmpProductId,
              saleId = _tmpSaleId,
              quantityDelta = _tmpQuantityDelta,
              movementType = _tmpMovementType,
              reason = _tmpReason,
              createdAt = _tmpCreatedAt,
              syncStatus = _tmpSyncStatus
            ))
          }
          // As in the other branches, the list becomes the value of the when and so the return
          // value of invoke.
          result
        }
      }
    } finally {
      // Runs on every path out of invoke, including a throw from binding, from a missing column or
      // from a failed step, so the prepared statement is always released.
      stmt.close()
    }
  }
}
