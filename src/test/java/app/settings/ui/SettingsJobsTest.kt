/*
 * Builds the app's repository graph for one shop and wires a SettingsViewModel to it by hand. The
 * tests then run the view model's jobs either directly or through settings fragments whose view
 * model is replaced by this same instance. Jobs start on the main looper and hop to IO threads, so
 * awaitMain keeps pumping the looper until a condition holds or ten seconds pass. Each test seeds
 * rows through the DAOs with runBlocking and reads the stored row back with stored(). In the
 * printer tests, a loopback ServerSocket stands in for a network printer.
 */
package app.settings.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.backup.BackupScheduler
import app.language.LanguageManager
import app.printer.PrintResult
import app.printer.PrinterDeviceOption
import app.printer.PrinterEndpoint
import app.printer.PrinterManager
import app.printer.PrinterSessionManager
import app.printer.PrintTarget
import app.repository.AppContainer
import app.repository.BackupManager
import app.repository.BackupRestorer
import app.repository.DataExporter
import app.repository.ProductRepository
import app.repository.RepositoryGraph
import app.repository.SystemLogRepository
import app.transfer.SessionManager
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.datafleepos.ui.settings.InvoiceTemplatesFragment
import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment
import com.oblelin.datafleepos.ui.settings.SettingsUpdate
import com.oblelin.pos.R
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture

/** The settings screens' jobs, run through SettingsViewModel as the app's graph builds it. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * Every DAO seed and read below uses this shop id.
     */
    private val shop = "shop-settings"
    /**
     * The graph owns the database, context and scope for one test, and close() releases it
     * afterwards.
     */
    private val g = RepositoryGraph(shop)
    private val db = g.database
    /**
     * One log repository is passed to the backup manager, the restorer and the printer session
     * manager.
     */
    private val logs = SystemLogRepository(
        g.authRepository, g.saleSyncRepository, db.printerHealthDao()!!, g.settingsManager, db.systemLogDao()!!, g.featureDetector,
    )
    /**
     * The backup manager gets this same exporter as the view model, so both of them export from
     * the same DAOs.
     */
    private val exporter = DataExporter(
        g.authRepository, db.productDao(), db.saleDao(), db.saleItemDao(), db.stockMovementDao(), db.customerDao(),
        db.customerLedgerDao(), db.settingsDao(), db.salePaymentDao(), db.expenseDao(), db.cashShiftDao(), db.categoryDao(),
        db.purchaseDao(),
    )
    /**
     * This one PrinterManager goes to the view model, to the session manager and to the direct
     * probe in the network printer test.
     */
    private val printers = PrinterManager(g.context, g.settingsManager, g.logger, g.purchaseSyncStore)
    /**
     * The ProductRepository's lazy dependency throws "not used" if anything ever resolves it,
     * which makes any unexpected use fail the test.
     */
    private val viewModel = SettingsViewModel(
        g.context, g.settingsManager, exporter, BackupManager(g.context, g.authRepository, exporter, logs),
        BackupRestorer(
            db, db.productDao(), db.saleDao(), db.saleItemDao(), db.stockMovementDao(), db.settingsDao(), db.customerDao(),
            db.customerLedgerDao(), db.salePaymentDao(), db.expenseDao(), db.cashShiftDao(), db.categoryDao(), logs, db.purchaseDao(),
        ),
        BackupScheduler(g.workManager), printers,
        PrinterSessionManager(g.context, g.authRepository, g.settingsManager, db.printJobDao(), db.printerHealthDao()!!, printers, logs),
        LanguageManager(g.context), g.authRepository, db,
        AppContainer(
            db, SessionManager(g.purchaseSyncStore, g.scope), g.syncScheduler,
            ProductRepository(g.context, db, db.productDao(), g.authRepository, g.syncScheduler, g.logger, dagger.Lazy { error("not used") }, g.scope),
            db.settingsDao(), g.authRepository, g.analytics, g.purchaseSyncStore,
        ),
        g.purchaseSyncStore, g.licenseRepository,
    )

    /**
     * The stock of 7.0 is checked again after the round trip through a backup.
     */
    private val tea = ProductEntity(
        id = "p1", shopId = shop, name = "Tea", sku = "T1", barcode = "890", price = 12.5, stockQuantity = 7.0,
        measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 2, syncStatus = "PENDING",
    )

    @After
    fun close() = g.close()

    /** Runs the main looper until [done] holds: the view model's jobs start on it and come back to it from IO. */
    private fun awaitMain(done: () -> Boolean) {
        // The ten-second limit ends a stuck job with an IllegalStateException instead of a hung
        // test.
        val until = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "job did not finish" }
            // Running the queued main-thread work and then sleeping lets results posted from IO
            // threads come back.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The !! fails the test right away if the settings row was never written.
     */
    private fun stored(): SettingsEntity = runBlocking { db.settingsDao().getSettings(shop)!! }

    @Test
    fun backupExportedToAFileBringsClearedProductsBack() {
        runBlocking {
            db.productDao().insertProduct(tea)
            db.settingsDao().insert(SettingsEntity(shopId = shop, shopName = "Corner Store"))
        }
        // The document the system picker hands back, stored in a file here.
        val file = File(g.context.cacheDir, "backup.zip")
        // The shadow resolver sends both the write and the read stream for this Uri to the same
        // cache file, so a restore reads exactly what the export wrote.
        val document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Abackup.zip")
        shadowOf(g.context.contentResolver).apply {
            registerOutputStreamSupplier(document) { FileOutputStream(file) }
            registerInputStreamSupplier(document) { FileInputStream(file) }
        }
        // The callback fills this pair, and awaitMain polls until it is set.
        var exported: Pair<Boolean, String?>? = null
        viewModel.exportBackupToUri(document) { ok, message -> exported = ok to message }
        awaitMain { exported != null }
        // A successful export reports true with no message.
        assertEquals(true to null, exported)
        assertTrue(file.length() > 0)

        // The product is removed first, so finding it after the restore shows that it came from
        // the backup.
        runBlocking { db.productDao().deleteProductsByShop(shop) }
        var restored: Pair<Boolean, String?>? = null
        viewModel.restoreBackupFromUri(document) { ok, message -> restored = ok to message }
        awaitMain { restored != null }
        assertEquals(true to null, restored)
        // The restore also leaves a message in the UI state, apart from the callback.
        assertEquals("Restored successfully", viewModel.uiState.value.message)
        val back = runBlocking { db.productDao().getProductsByIds(shop, listOf("p1")) }.single()
        assertEquals("Tea", back.name)
        assertEquals(7.0, back.stockQuantity, 0.0)
    }

    @Test
    fun restoreRefusesAFileThatIsNoBackupAndKeepsTheData() {
        runBlocking { db.productDao().insertProduct(tea) }
        // A plain text file is passed through an ordinary file Uri that the shadow resolver has no
        // special supplier for.
        val file = File(g.context.cacheDir, "notes.txt").apply { writeText("not a backup") }
        var restored: Pair<Boolean, String?>? = null
        viewModel.restoreBackupFromUri(Uri.fromFile(file)) { ok, message -> restored = ok to message }
        awaitMain { restored != null }
        assertFalse(restored!!.first)
        // The state message must equal the callback's message, or this fallback text when the
        // callback gave none.
        assertEquals(restored!!.second ?: "Unable to restore backup.", viewModel.uiState.value.message)
        // The failed restore must leave the existing product in place.
        assertEquals(1, runBlocking { db.productDao().getProductsByIds(shop, listOf("p1")) }.size)
    }

    @Test
    fun printerSetupSavesTheChosenPrinterAndItsReceiptOptions() {
        runBlocking { db.settingsDao().insert(SettingsEntity(shopId = shop, shopName = "Corner Store")) }
        // The screen edits the settings the state holds once they are loaded.
        awaitMain { viewModel.uiState.value.settings != null }
        // Picking a Bluetooth device sets the connection type, the address and the display name.
        viewModel.applyPrinterSetting(PrinterDeviceOption("BLUETOOTH", "Counter printer", "00:11:22:33:44:55", bluetoothAddress = "00:11:22:33:44:55"))
        // This edit goes in after the printer choice; the assertions below expect both to be
        // saved.
        viewModel.updateSettings { it.copy(printerPaperWidthMm = 80, printLogoEnabled = false) }
        // Saving is asynchronous, so the test waits until the display name reaches the database.
        awaitMain { stored().printerDisplayName == "Counter printer" }
        val saved = stored()
        assertEquals("BLUETOOTH", saved.printerConnectionType)
        assertEquals("00:11:22:33:44:55", saved.bluetoothPrinterAddress)
        assertEquals(80, saved.printerPaperWidthMm)
        assertFalse(saved.printLogoEnabled)
        // The shop name from the seeded row survives, so the edits are merged into the loaded row.
        assertEquals("Corner Store", saved.shopName)
    }

    @Test
    fun paymentSetupKeepsStoredRatesWhenTheTypedTextIsNoNumber() {
        // The seeded 5.0 tax rate is the value that must survive a bad typed rate.
        runBlocking { db.settingsDao().insert(SettingsEntity(shopId = shop, shopName = "Corner Store", taxRatePercent = 5.0)) }
        // The tax text "12,5" uses a comma and is expected not to parse, so 5.0 stays, while "10"
        // and "30" become the discount and the delivery charge.
        viewModel.applySettingsUpdate {
            SettingsUpdate(
                "INR", true, "12,5", false, "GST", "27ABCDE1234F1Z5", true, "10", true, "30", false, "x",
                true, true, false, "Corner Store", "upi://pay?pa=shop@bank",
            )
        }
        // Waits until the update's taxEnabled flag is stored, which shows the whole update was
        // written.
        awaitMain { stored().taxEnabled }
        val saved = stored()
        assertEquals(5.0, saved.taxRatePercent, 0.0)
        assertEquals(10.0, saved.globalDiscountPercent, 0.0)
        assertEquals(30.0, saved.deliveryChargeAmount, 0.0)
        assertFalse(saved.payLaterEnabled)
        assertEquals("upi://pay?pa=shop@bank", saved.merchantPaymentQrContent)
    }

    @Test
    fun invoiceTemplatePickedOnTheScreenIsSaved() {
        runBlocking { db.settingsDao().insert(SettingsEntity(shopId = shop, shopName = "Corner Store", invoiceTemplate = "CLASSIC")) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The screen shares the activity's SettingsViewModel, as the graph's factory gives it.
        ViewModelProvider(activity, object : ViewModelProvider.Factory {
            // The factory hands back the one view model whatever class is asked for, so the
            // activity's store holds this instance.
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(viewModel)!!
        })[SettingsViewModel::class.java]
        val screen = InvoiceTemplatesFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        // The fragment needs a NavController on its view for any navigation it does.
        Navigation.setViewNavController(screen.requireView(), NavController(activity))
        awaitMain { viewModel.uiState.value.settings != null }
        // An extra pass lets the loaded settings reach the fragment's views before the clicks.
        shadowOf(Looper.getMainLooper()).idle()
        // Choosing the US card and then saving is expected to store "US" in place of the seeded
        // "CLASSIC".
        screen.requireView().findViewById<View>(R.id.card_template_us).performClick()
        screen.requireView().findViewById<View>(R.id.button_save_template).performClick()
        awaitMain { stored().invoiceTemplate == "US" }
        assertEquals("Corner Store", stored().shopName)
    }

    @Test
    fun resetStoreDataAsksItsConfirmationThenClearsTheChosenDataOnThisDeviceOnly() {
        runBlocking {
            db.productDao().insertProduct(tea)
            db.settingsDao().insert(SettingsEntity(shopId = shop, shopName = "Corner Store"))
        }
        awaitMain { viewModel.uiState.value.settings != null }
        // Opened through the helper below, so the fragment uses the shared view model.
        val screen = open(PrivacyDataFragment())
        screen.requireView().findViewById<View>(R.id.button_master_data_reset).performClick()
        // The reset button opens the confirmation dialog, and this is the newest dialog shown.
        val dialog = ShadowDialog.getLatestDialog()
        val find = { id: Int -> dialog.findViewById<android.widget.TextView>(id) }
        // The counts are filled in asynchronously; one seeded product gives "1 products found".
        awaitMain { find(R.id.tv_count_products).text == "1 products found" }
        val delete = find(R.id.btn_delete)
        // Products are chosen by default; the delete button waits for the typed word.
        assertFalse(delete.isEnabled)
        (find(R.id.et_reset_confirm) as android.widget.EditText).setText(" delete ")
        assertTrue(delete.isEnabled)
        // With no category chosen, the word alone does not enable it.
        val products = dialog.findViewById<View>(R.id.card_reset_products)
        products.performClick()
        assertFalse(delete.isEnabled)
        products.performClick()
        delete.performClick()
        // The dialog closing marks the end of the delete job.
        awaitMain { !dialog.isShowing }
        assertEquals("Data on this device cleared successfully. Cloud data was not affected.", viewModel.uiState.value.message)
        assertTrue(runBlocking { db.productDao().getProductsByIds(shop, listOf("p1")) }.isEmpty())
        // The settings row is kept, so only the chosen products category was cleared.
        assertEquals("Corner Store", stored().shopName)
    }

    /** A screen in an activity, its own view model the one above (the graph's factory would build it). */
    private fun <F : Fragment> open(screen: F, parent: Fragment? = null): F {
        // The host activity brings the app's Hilt components without MainActivity's start-up.
        val activity = Robolectric.buildActivity(HiltHostActivity::class.java).setup().get()
        val shared = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(viewModel)!!
        }
        // Registered recursively, so child fragments get the shared view model too.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                // Puts the shared instance into each attached fragment's own store under
                // SettingsViewModel's class, so a later lookup there finds it instead of building
                // one.
                ViewModelProvider(f.viewModelStore, shared)[SettingsViewModel::class.java]
            }
        }, true)
        // Without a parent, the screen goes into the content view; otherwise a bare parent is
        // added and the screen becomes its child.
        if (parent == null) {
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        } else {
            activity.supportFragmentManager.beginTransaction().add(parent, "parent").commitNow()
            parent.childFragmentManager.beginTransaction().add(screen, "screen").commitNow()
        }
        // As in the invoice test, a NavController is set on the screen's view.
        Navigation.setViewNavController(screen.requireView(), NavController(activity))
        return screen
    }

    @Test
    fun sharingABackupOffersTheZipToOtherApps() {
        runBlocking {
            db.productDao().insertProduct(tea)
            // Auto backup off, so the screen does not open the folder picker first.
            db.settingsDao().insert(SettingsEntity(shopId = shop, shopName = "Corner Store", autoBackupEnabled = false))
        }
        val screen = open(BackupRestoreFragment())
        // Sharing is expected to start an activity directly, with no folder picker first.
        screen.requireView().findViewById<View>(R.id.button_share_backup).performClick()
        val activity = shadowOf(screen.requireActivity())
        var chooser: Intent? = null
        // nextStartedActivity removes the intent from the queue as it reads it, so it is kept in
        // chooser on the first non-null read.
        awaitMain { activity.nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/zip", share.type)
        @Suppress("DEPRECATION")
        val zip = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The zip is offered through the app's file provider, not as a raw file path.
        assertEquals("com.oblelin.pos.fileprovider", zip.authority)
        // The provider Uri must open and give a non-empty file.
        assertTrue(g.context.contentResolver.openInputStream(zip)!!.use { it.readBytes() }.size > 0)
    }

    @Test
    fun staffPinIsSetOnlyWithTheCurrentPinAndAMatchingConfirmation() {
        runBlocking { db.settingsDao().insert(SettingsEntity(shopId = shop, shopName = "Corner Store")) }
        /** Opens the staff screen with staff mode on, types the three PINs and saves; returns the error shown. */
        fun save(current: String, new: String, confirm: String, screen: StaffModeSettingsFragment = open(StaffModeSettingsFragment(), Fragment())): String {
            // Waits for the screen's own settings, since the PIN check compares against them.
            awaitMain { screen.settings != null }
            val view = screen.requireView()
            view.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switch_staff_mode).isChecked = true
            view.findViewById<android.widget.EditText>(R.id.input_current_pin).setText(current)
            view.findViewById<android.widget.EditText>(R.id.input_new_pin).setText(new)
            view.findViewById<android.widget.EditText>(R.id.input_confirm_pin).setText(confirm)
            view.findViewById<View>(R.id.button_save).performClick()
            // The error text is read right after the click, so PIN validation shows its message
            // synchronously.
            return view.findViewById<android.widget.TextView>(R.id.text_pin_error).text.toString()
        }
        // No PIN stored yet: the current one is the default 0000, and a new one needs it.
        assertEquals("Enter the current PIN to set a new PIN.", save("", "4321", "4321"))
        // The default current PIN passes here, so the mismatch between 4321 and 4312 is the error
        // shown.
        assertEquals("New PIN and Confirmation do not match.", save("0000", "4321", "4312"))
        // Neither failed save wrote a PIN.
        assertNull(stored().staffPin)
        save("0000", "4321", "4321")
        awaitMain { stored().staffPin == "4321" }
        // A successful save also stores staff mode as on, from the switch set in save().
        assertTrue(stored().staffModeEnabled)
        // Opened again, the old default no longer changes it.
        assertEquals("Current PIN is incorrect.", save("0000", "1111", "1111"))
        // Running queued work first makes sure no late write changed the PIN after the refusal.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("4321", stored().staffPin)
    }

    @Test
    fun savedStaffMembersShowAgainWhenTheScreenOpens() {
        runBlocking { db.settingsDao().insert(SettingsEntity(shopId = shop, shopName = "Corner Store")) }
        val screen = open(StaffModeSettingsFragment(), Fragment())
        awaitMain { screen.settings != null }
        // Each pass adds one member through the add dialog and confirms it.
        for ((name, pin) in listOf("Asha" to "4321", "Ravi" to "5678")) {
            screen.requireView().findViewById<View>(R.id.button_add_staff).performClick()
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            // Walks the dialog's view tree one level at a time; ifEmpty(null) ends the walk at the
            // first level with no children, and the EditTexts come out in tree order.
            val fields = generateSequence(listOf<View>(dialog.window!!.decorView)) { level ->
                level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null }
            }.flatten().filterIsInstance<android.widget.EditText>().toList()
            // The first field in tree order takes the name and the second takes the PIN.
            fields[0].setText(name)
            fields[1].setText(pin)
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            // Lets the dialog's result reach the screen's list before the next pass.
            shadowOf(Looper.getMainLooper()).idle()
        }
        screen.requireView().findViewById<View>(R.id.button_save).performClick()
        // The members are stored as JSON, and the test waits until the second name is written.
        awaitMain { stored().staffMembersJson.contains("Ravi") }
        // The POS staff picker reads the same list.
        assertEquals(listOf("Asha (4321)", "Ravi (5678)"), app.datastore.parseStaffMembers(stored().staffMembersJson).map { it.displayName })
        // A new screen has to load both members from storage.
        val again = open(StaffModeSettingsFragment(), Fragment())
        awaitMain { again.staffMembers.size == 2 }
        assertEquals(listOf("Asha (4321)", "Ravi (5678)"), again.staffMembers.map { it.displayName })
    }

    @Test
    fun testPrintWithNoPrinterSaysSo() {
        runBlocking { db.settingsDao().insert(SettingsEntity(shopId = shop, shopName = "Corner Store")) }
        val screen = open(PrinterSetupFragment())
        awaitMain { viewModel.uiState.value.settings != null }
        screen.requireView().findViewById<View>(R.id.button_test_print).performClick()
        // The toast is shown asynchronously.
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Select a printer in Store Settings before printing.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNetworkPrinterIsProbedAtItsOwnAddressAndPort() {
        // Port 0 lets the system pick a free port; the socket only listens on loopback, with a
        // backlog of 2.
        ServerSocket(0, 2, InetAddress.getLoopbackAddress()).use { printer ->
            val endpoint = PrinterEndpoint("NETWORK", networkIp = printer.inetAddress.hostAddress, networkPort = printer.localPort, paperWidthMm = 58)
            // Probes the endpoint straight through the shared PrinterManager, with no screen or
            // view model involved.
            val result = runBlocking { PrinterCoroutine(8, 0, endpoint, printers).run(null) } as PrintResult
            assertEquals("Network printer ready.", result.message)
        }
    }

    @Test
    fun kitchenTestPrintAndReceiptReachTheNetworkPrinterTypedInPrinterSettings() {
        // The counter printer set to the network one (as a remote settings change can set it).
        runBlocking { db.settingsDao().insert(SettingsEntity(shopId = shop, shopName = "Corner Store", printerConnectionType = "NETWORK")) }
        ServerSocket(0, 2, InetAddress.getLoopbackAddress()).use { printer ->
            printer.soTimeout = 10_000
            // Each call starts a background accept that reads the whole stream until the sender
            // closes it; ISO-8859-1 turns every byte into one character.
            val next = { CompletableFuture.supplyAsync { printer.accept().use { String(it.getInputStream().readBytes(), Charsets.ISO_8859_1) } } }
            val screen = open(PrinterSetupFragment())
            awaitMain { viewModel.uiState.value.settings != null }
            shadowOf(Looper.getMainLooper()).idle()
            val view = screen.requireView()
            // Turns on the separate kitchen printer, selects network and types the loopback
            // address and port.
            view.findViewById<View>(R.id.switch_use_separate_kitchen_printer).performClick()
            view.findViewById<View>(R.id.radio_kitchen_printer_network).performClick()
            view.findViewById<android.widget.EditText>(R.id.input_kitchen_network_ip).setText(printer.inetAddress.hostAddress)
            view.findViewById<android.widget.EditText>(R.id.input_kitchen_network_port).setText(printer.localPort.toString())
            // The accept starts before the click, so the printer is already waiting when the
            // ticket is sent.
            val ticket = next()
            view.findViewById<View>(R.id.button_test_kitchen_print).performClick()
            awaitMain { ticket.isDone }
            assertTrue(ticket.get().contains("Sample Dish (Kitchen Test)"))
            awaitMain { ShadowToast.getTextOfLatestToast() == "Sent to network printer." }

            // Saving the screen writes the typed kitchen address and port to the stored settings.
            view.findViewById<View>(R.id.button_save).performClick()
            awaitMain { stored().kitchenNetworkPort == printer.localPort }
            assertEquals(printer.inetAddress.hostAddress, stored().kitchenNetworkIp)
            val receipt = next()
            // The seeded counter connection is NETWORK with no address set in the seed, and this
            // receipt is expected to arrive at the address typed for the kitchen.
            val result = runBlocking { viewModel.printerSessionManager.printReceipt("s1", "Masala Tea 1 \$2.50", PrintTarget.COUNTER) }
            assertTrue(result.success)
            assertTrue(receipt.get().contains("Masala Tea 1 \$2.50"))
        }
    }
}
