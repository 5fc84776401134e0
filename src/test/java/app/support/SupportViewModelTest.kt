/*
 * Drives SupportViewModel with collaborators taken from a RepositoryGraph, then reads the stored
 * request back through SupportRequestRepository.loadCachedRequests for the shop. Messages arrive
 * asynchronously, so each is read with awaitOnMainLooper, and consumeMessage clears the refusal so
 * that the next wait does not return the old text straight away.
 */
package app.support

import app.remote.BugReportRemoteDataSource
import app.context.ContextHolder
import app.remote.SupportRequestRepository
import app.repository.RepositoryGraph
import app.repository.SystemLogRepository
import app.repository.awaitOnMainLooper
import app.storage2.SupportAttachmentUploader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The support screen's job: a request is saved for the shop with its category, note and device; a blank note is refused. */
@RunWith(RobolectricTestRunner::class)
class SupportViewModelTest {
    private val shopId = "shop-support"
    private val graph = RepositoryGraph(shopId)
    private val requests = SupportRequestRepository(graph.context)
    /**
     * Built when the test class is created; the !! on each DAO makes construction fail outright if
     * the database returns null for it.
     */
    private val vm = SupportViewModel(
        graph.authRepository, graph.settingsManager, requests, BugReportRemoteDataSource(), SupportAttachmentUploader(graph.context),
        SystemLogRepository(graph.authRepository, graph.saleSyncRepository, graph.database.printerHealthDao()!!, graph.settingsManager, graph.database.systemLogDao()!!, graph.featureDetector),
        ContextHolder(graph.context),
    )

    @After
    fun close() = graph.close()

    @Test
    fun aRequestIsSavedWithItsFieldsAndABlankNoteIsRefused() {
        // A note of only spaces counts as blank and is refused before anything is stored.
        vm.submit("   ")
        assertEquals("Add a short request note first.", awaitOnMainLooper { vm.uiState.value.message })
        vm.consumeMessage()

        // The category chosen before submit is written into the stored message.
        vm.setCategory("Printer")
        vm.submit("  Receipts print blank  ")
        assertEquals("Your request has been sent successfully.", awaitOnMainLooper { vm.uiState.value.message })

        // single() also proves that the refused blank note left no row behind.
        val saved = requests.loadCachedRequests(shopId).single()
        // The note is trimmed and placed under a "Category:" line, joined by a newline.
        assertEquals("Category: Printer\nMessage: Receipts print blank", saved["message"])
        assertEquals(shopId to "NEW", saved["shopId"] to saved["status"])
        assertTrue((saved["diagnosticsPayload"] as String).startsWith("Device "))
        // After a successful send the draft is emptied and no image stays selected.
        assertEquals("" to null, vm.uiState.value.draftMessage to vm.uiState.value.selectedImageUri)
    }
}
