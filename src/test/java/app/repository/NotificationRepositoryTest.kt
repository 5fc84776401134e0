/*
 * Builds a NotificationRepository from RepositoryGraph's Room database and services, plus freshly
 * made update, support and Firestore helpers. It then checks the list observeNotifications emits,
 * where alerts generated from shop data, such as low stock and unpaid orders, appear next to
 * stored notices. It also checks how markAsRead and dismissAll change that list. The results
 * arrive through flows, so each read waits with first, a predicate where needed, and a 10-second
 * timeout for the expected content.
 */
package app.repository

import app.model.CartItem
import app.pos.ui.BillTotals
import app.remote.FirestoreAccess
import app.remote.RemoteAppConfigSource
import app.remote.SupportRequestRepository
import app.update.InAppUpdater
import app.install.InstallSourceChecker
import app.update.UpdateStatusHolder
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.oblelin.datafleepos.data.local.entity.NotificationEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The notification sheet and the dashboard's bell: the shop's alerts, and what reading and dismissing do to them. */
@RunWith(RobolectricTestRunner::class)
class NotificationRepositoryTest {
    private val shop = "shop-alerts"
    private val graph = RepositoryGraph(shop)
    private val context = graph.context
    private val repository = NotificationRepository(
        context, graph.purchaseSyncStore,
        ProductRepository(context, graph.database, graph.database.productDao(), graph.authRepository, graph.syncScheduler,
            graph.logger, dagger.Lazy { error("not used") }, graph.scope),
        graph.licenseRepository, graph.authRepository, graph.settingsManager,
        InAppUpdater(context, RemoteAppConfigSource(context), graph.purchaseSyncStore, UpdateStatusHolder(), graph.analytics,
            AppUpdateManagerFactory.create(context), InstallSourceChecker(context)),
        graph.salesRepository, SupportRequestRepository(context), graph.database.notificationDao(), FirestoreAccess(),
    )

    @After
    fun close() = graph.close()

    @Test
    fun lowStockAndLocalNoticesShowUntilReadOrDismissed() = runBlocking {
        graph.database.settingsDao().insert(SettingsEntity(shopId = shop))
        // A stock of 3.0 raises a low-stock alert whose id, stock_low_p1, is built from the
        // product id.
        graph.database.productDao().insertAll(listOf(ProductEntity(
            id = "p1", shopId = shop, name = "Sugar", sku = "S1", barcode = "", price = 5.0, stockQuantity = 3.0,
            measurementUnit = "KG", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
        )))
        // n1 is a stored notice for this shop, inserted unread, and is listed next to the
        // generated alerts.
        graph.database.notificationDao().upsert(NotificationEntity(
            "n1", shop, "BUSINESS", "INFO", "Holiday hours", "Closed on Monday", null, 1L, false,
        ))

        // first with a predicate skips any emission that does not yet include n1.
        val alerts = withTimeout(10_000) { repository.observeNotifications().first { list -> list.any { it.id == "n1" } } }
        val lowStock = alerts.single { it.id == "stock_low_p1" }
        // The 3.0 KG stock is shown as 3 units, with no decimals and no KG.
        assertEquals("Sugar is running low (3 units left).", lowStock.message)
        assertFalse(lowStock.isRead)

        repository.markAsRead("stock_low_p1")
        // unreadNotifications is read per shop, while observeNotifications takes no shop argument.
        val unread = withTimeout(10_000) { repository.unreadNotifications(shop).first() }
        assertTrue(unread.none { it.id == "stock_low_p1" })
        assertTrue(unread.any { it.id == "n1" })

        // A dismissal for today drops the notice from the list altogether.
        repository.dismissAll(setOf("n1"))
        val afterDismiss = withTimeout(10_000) { repository.observeNotifications().first() }
        assertTrue(afterDismiss.none { it.id == "n1" })
        // Unlike n1, the read low-stock alert is still listed, now with its read flag set.
        assertTrue(afterDismiss.single { it.id == "stock_low_p1" }.isRead)
    }

    @Test
    fun anOpenUnpaidOrderRaisesTheUnpaidOrdersAlert() = runBlocking {
        graph.database.settingsDao().insert(SettingsEntity(shopId = shop))
        // A stock of 50.0 raises no low-stock alert in this test.
        graph.database.productDao().insertAll(listOf(ProductEntity(
            id = "p1", shopId = shop, name = "Sugar", sku = "S1", barcode = "", price = 5.0, stockQuantity = 50.0,
            measurementUnit = "KG", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
        )))
        // As the POS parks an order: payment mode PENDING, unpaid, status OPEN.
        graph.salesRepository.createSale(listOf(CartItem("p1", "Sugar", 5.0, quantity = 2.0)), "PENDING",
            BillTotals(10.0, 0.0, 10.0, 0.0, 10.0, 0.0, 0.0, 10.0), paymentStatus = "UNPAID", status = "OPEN").getOrThrow()

        // Waits for the unpaid_customer_orders alert, whose id names no particular sale, and then
        // checks its title.
        val alerts = withTimeout(10_000) { repository.observeNotifications().first { list -> list.any { it.id == "unpaid_customer_orders" } } }
        assertEquals("Unpaid Customer Order", alerts.single { it.id == "unpaid_customer_orders" }.title)
    }
}
