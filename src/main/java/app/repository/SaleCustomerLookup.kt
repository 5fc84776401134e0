/*
 * Builds a SaleDetail for a sale by finding the customer stamped on it through up to three DAO
 * lookups. It returns null when no sale is given.
 */
package app.repository

import app.model.SaleDetail
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity

class SaleCustomerLookup(
    private val repository: SalesRepository,
    private val customerKey: String
) {

    suspend fun lookup(
        sale: SaleEntity?,
        payments: List<SalePaymentEntity>,
        items: List<SaleItemEntity>
    ): SaleDetail? {
        if (sale == null) return null
        val customerDao = repository.database.customerDao()
        val stamped = sale.customerId
        var customer: CustomerEntity? = null
        // A null or blank customerId skips every lookup, so the name comes from the sale's phone
        // and the phone passed on is null.
        if (!stamped.isNullOrBlank()) {
            customer = customerDao.findById(stamped)
            // Each fallback runs only when the previous lookup found nothing: first the bare id,
            // then the id under customerKey, then the id under the sale's shopId.
            if (customer == null) customer = customerDao.findByKeyAndId(customerKey, stamped)
            if (customer == null) customer = customerDao.findByKeyAndId(sale.shopId, stamped)
        }
        // Without a stored customer name, fall back to one derived from the sale itself.
        val name = customer?.name?.takeUnless { it.isBlank() } ?: PhoneParser.extractName(sale.customerPhone)
        // A blank stored phone is passed on as null.
        return SaleDetail(
            sale,
            items,
            payments,
            name,
            customer?.phone?.takeUnless { it.isBlank() }
        )
    }
}

private suspend fun CustomerDao.findById(customerId: String): CustomerEntity? = getCustomer(customerId)

private suspend fun CustomerDao.findByKeyAndId(shopId: String, customerId: String): CustomerEntity? =
    getCustomersByIds(shopId, listOf(customerId)).firstOrNull()

/** The customer text typed on the sale ("Table 4 · Guest, 98765"), kept in its note. */
private val SaleEntity.customerPhone: String? get() = note
