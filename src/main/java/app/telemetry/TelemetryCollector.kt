/*
 * Uploads the shop's telemetry heartbeat: for the signed-in shop it writes the telemetry timestamp
 * through TelemetryRepository. A device with no shop session has nothing to upload and succeeds.
 */
package app.telemetry

import app.device.FeatureDetector
import app.remote.TelemetryRepository
import app.repository.AuthRepository
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao

class TelemetryCollector(
    private val authRepository: AuthRepository,
    private val productDao: ProductDao,
    private val saleDao: SaleDao,
    private val customerLedgerDao: CustomerLedgerDao,
    private val settingsDao: SettingsDao,
    private val featureDetector: FeatureDetector,
    private val telemetryRepository: TelemetryRepository,
) {
    /** [force] uploads even when nothing changed; every upload writes the same heartbeat. */
    suspend fun collectAndUpload(force: Boolean): Result<Unit> = runCatching {
        val shopId = authRepository.observeLicense()?.shopId ?: return@runCatching
        telemetryRepository.updateTelemetryTimestamp(shopId)
    }
}
