/*
 * Manages a shop's customers and their payment ledger in the local Room database. Each method
 * first resolves the current shop from the auth repository and scopes every DAO read and write to
 * that shop id. Writes run inside a database transaction, mark customer rows PENDING, and ask the
 * sync scheduler for a sync only after the transaction commits. The observe methods re-query
 * whenever the session's shop changes.
 */
package app.repository

import androidx.room.withTransaction
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import app.currency.CurrencyFormatter
import app.model.CustomerBalance
import app.pos.ui.CurrencyMath
import app.sync.SyncScheduler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import java.util.UUID
import kotlin.math.abs

class CustomerManager(
    val appDatabase: AppDatabase,
    val customerDao: CustomerDao,
    val customerLedgerDao: CustomerLedgerDao,
    val saleDao: SaleDao,
    val authRepository: AuthRepository,
    val syncScheduler: SyncScheduler,
    val duesRecoveryTracker: DuesRecoveryRepository,
    val settingsRepository: SettingsManager,
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun deleteCustomers(customerIds: List<String>) {
        // Throws when no license preferences are stored, so nothing is read or written without a
        // shop id.
        val shop = authRepository.licensePreferences.first() ?: error("Local session required before deleting customers.")
        val now = System.currentTimeMillis()
        // Ids that match no customer of this shop are skipped without error.
        val deletedCustomers = customerDao.getCustomersByIds(shop.shopId, customerIds)
        // Customers with a non-zero balance (beyond rounding noise) cannot be deleted
        deletedCustomers.forEach { customer ->
            val balance = customerLedgerDao.getBalance(shop.shopId, customer.id)
            // A balance of 0.005 passes as rounding noise, while -0.01 throws. One blocked
            // customer aborts the whole batch before anything is written.
            if (abs(balance) > 0.009) {
                throw IllegalStateException("Cannot delete customer '${customer.name}' with outstanding balance of ${CurrencyFormatter.formatMoneyShort(balance, "")}.")
            }
        }
        // Soft delete: the row is rewritten with the active flag false, its original createdAt
        // kept, updatedAt set to now and status PENDING.
        val deletionUpdates = deletedCustomers.map { customer ->
            CustomerEntity(
                customer.id, customer.shopId, customer.name, customer.phone, customer.gstNumber, false, customer.createdAt, now, "PENDING",
            )
        }
        // An empty or wholly unmatched id list writes nothing and requests no sync.
        if (deletionUpdates.isNotEmpty()) {
            appDatabase.withTransaction {
                customerDao.insertCustomers(ArrayList(deletionUpdates))
            }
            syncScheduler.enqueueSyncNow()
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun findCustomerByPhone(phone: String): CustomerEntity? {
        // Returns null instead of throwing when there is no session.
        val shop = authRepository.licensePreferences.first() ?: return null
        return customerDao.findCustomerByPhone(shop.shopId, phone)
    }

    /**
     * flatMapLatest drops the previous shop's query when the session changes. A missing session
     * emits a single empty list.
     */
    fun observeCustomers(): Flow<List<CustomerEntity>> = authRepository.licensePreferences
        .map { session -> session?.shopId }
        .flatMapLatest { shopId -> if (shopId == null) flowOf(emptyList()) else customerDao.observeCustomersByShop(shopId) }

    /**
     * Uses the same session switching as observeCustomers, over the customers' ledger balances.
     */
    fun observeDues(): Flow<List<CustomerBalance>> = authRepository.licensePreferences
        .map { session -> session?.shopId }
        .flatMapLatest { shopId -> if (shopId == null) flowOf(emptyList()) else customerLedgerDao.observeWithCustomers(shopId) }

    suspend fun recordPayment(
        amount: Double,
        customerId: String,
        note: String?,
        saleId: String?,
    ): CustomerLedgerEntity {
        require(amount > 0.0) { "Payment amount must be greater than zero." }
        val shop = authRepository.licensePreferences.first() ?: error("Local session required before saving ledger entries.")
        val currency = settingsRepository.refreshSettings().currencyCode
        // The currency comes from freshly refreshed settings, so the minor-unit conversion follows
        // the shop's current currency.
        val amountPaise = CurrencyMath.toMinorUnits(amount, currency)
        // Rejects positive amounts that the conversion turns into zero minor units.
        require(amountPaise > 0L) { "Payment amount must be at least one minor currency unit." }
        val now = System.currentTimeMillis()
        // Holds the entry built inside the transaction lambda so it can be returned after the
        // commit.
        var paymentEntry: CustomerLedgerEntity? = null
        appDatabase.withTransaction {
            val entry = CustomerLedgerEntity(
                UUID.randomUUID().toString(),
                shop.shopId,
                customerId,
                saleId,
                CurrencyMath.toMajorUnits(amountPaise, currency),
                "PAYMENT",
                note.orEmpty(),
                now,
                "PENDING",
            )
            customerLedgerDao.insert(entry)
            paymentEntry = entry
        }
        syncScheduler.enqueueSyncNow()
        // Recovery tracking is best effort; failures must not undo the recorded payment
        runCatching {
            // Passes the stored minor-unit amount converted back, rather than the raw input, so
            // the tracker matches the ledger entry.
            duesRecoveryTracker.recoverReminderAmount(
                customerId,
                CurrencyMath.toMajorUnits(amountPaise, currency),
                System.currentTimeMillis(),
            )
        }
        return paymentEntry ?: error("Failed to record payment entry.")
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun addCustomer(
        customerId: String?,
        name: String,
        phone: String,
        gstNumber: String,
    ): CustomerEntity {
        val trimmedName = name.trim()
        val trimmedPhone = phone.trim()
        // GST is only trimmed and uppercased here; an empty value is stored as is.
        val normalizedGst = gstNumber.trim().uppercase()
        require(trimmedName.isNotEmpty()) { "Customer name is required." }
        require(PhoneParser.isValidPhoneNumber(trimmedPhone)) { "Enter a valid phone number (7\u201315 digits)." }
        val shop = authRepository.licensePreferences.first() ?: error("Local session required before saving customers.")
        val now = System.currentTimeMillis()
        // Without a customerId a new customer is created. An id that matches no row of this shop
        // also gets a fresh UUID instead of the given id.
        val existing = customerId?.let { id -> customerDao.getCustomer(id)?.takeIf { it.shopId == shop.shopId } }
        val customer = CustomerEntity(
            id = existing?.id ?: UUID.randomUUID().toString(),
            shopId = shop.shopId,
            name = trimmedName,
            phone = trimmedPhone,
            gstNumber = normalizedGst,
            isActive = existing?.isActive ?: true,
            createdAt = existing?.createdAt ?: now,
            updatedAt = now,
            syncStatus = "PENDING",
        )

        appDatabase.withTransaction {
            customerDao.insertCustomer(customer)
        }
        syncScheduler.enqueueSyncNow()
        return customer
    }
}
