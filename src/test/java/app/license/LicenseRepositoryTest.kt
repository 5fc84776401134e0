package app.license

import androidx.datastore.preferences.core.mutablePreferencesOf
import org.robolectric.RuntimeEnvironment
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopLicense
import app.compat.LicenseAccess
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseRepositoryTest {
    private fun stored(shopId: String, status: String?, vararg longs: Pair<String, Long>) =
        mutablePreferencesOf().also { prefs ->
            val keys = LicenseRepository.licenseKeysFor(shopId)
            if (status != null) prefs[keys.status] = status
            for ((name, value) in longs) {
                when (name) {
                    "trial" -> prefs[keys.trialStartedAt] = value
                    "expiry" -> prefs[keys.expiryDate] = value
                    "validUntil" -> prefs[keys.validUntil] = value
                }
            }
        }

    @Test
    fun storedStatusNamesMapOntoLicenseStatuses() {
        fun statusOf(name: String) = LicenseRepository.licenseFromPreferences(stored("s1", name), "s1")?.status
        assertEquals(LicenseStatus.PREMIUM_ACTIVE, statusOf("LIFETIME_ACTIVE"))
        assertEquals(LicenseStatus.PREMIUM_ACTIVE, statusOf("ACTIVE_SUBSCRIPTION"))
        assertEquals(LicenseStatus.BLOCKED, statusOf("SUSPENDED"))
        assertEquals(LicenseStatus.PREMIUM_EXPIRED, statusOf("FREE_LOCAL"))
        assertEquals(LicenseStatus.TRIAL_EXPIRED, statusOf("TRIAL_EXPIRED"))
        // An unknown name is read as a running trial, never as a paid plan.
        assertEquals(LicenseStatus.TRIAL_ACTIVE, statusOf("FOO"))
        assertNull(LicenseRepository.licenseFromPreferences(stored("s1", null, "trial" to 5L), "s1"))
    }

    @Test
    fun trialAndExpiryDatesAreReadWithTheirFallbacks() {
        val trial = LicenseRepository.licenseFromPreferences(stored("s1", "TRIAL_ACTIVE", "trial" to 1_000L, "validUntil" to 9_000L), "s1")!!
        assertEquals(1_000L, trial.trialStartedAt)
        assertEquals(9_000L, trial.expiryDate)
        // expiryDate wins over validUntil, and 0 means no expiry.
        val noExpiry = LicenseRepository.licenseFromPreferences(stored("s1", "PREMIUM_ACTIVE", "expiry" to 0L, "validUntil" to 9_000L), "s1")!!
        assertNull(noExpiry.expiryDate)
        assertEquals(LicenseSource.PREMIUM_LOCAL, noExpiry.plan)
        // Another shop's keys are not read.
        assertNull(LicenseRepository.licenseFromPreferences(stored("s1", "PREMIUM_ACTIVE"), "s2"))
    }

    @Test
    fun savedLicenseReadsBackForTheShop() = runBlocking {
        val repository = LicenseRepository(RuntimeEnvironment.getApplication())
        val license = ShopLicense(
            shopId = "shop-7.a",
            status = LicenseStatus.TRIAL_ACTIVE,
            trialStartedAt = 1_700_000_000_000L,
            expiryDate = null,
            plan = LicenseSource.PREMIUM_LOCAL,
            features = mapOf("cloudSync" to false, "reports" to true),
            planName = "Trial",
            lastCheckedAt = 5L,
            updatedAt = 4L,
            updatedBy = "app",
        )
        repository.saveLicense(license)
        assertEquals(license, repository.readShopStatus("shop-7.a"))
        // Ids that differ only in punctuation share the same stored keys.
        assertEquals(license.copy(shopId = "shop_7_a"), repository.readShopStatus("shop_7_a"))
    }

    @Test
    fun storedTrialAndExpiryDatesDecideWhatTheShopMayDo() = runBlocking {
        val repository = LicenseRepository(RuntimeEnvironment.getApplication())
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        suspend fun stored(status: LicenseStatus, trialStartedAt: Long, expiryDate: Long?): ShopLicense {
            val license = ShopLicense(
                shopId = "shop-9", status = status, trialStartedAt = trialStartedAt, expiryDate = expiryDate,
                plan = LicenseSource.PREMIUM_LOCAL, features = mapOf("cloudSync" to true), planName = "Plan",
                lastCheckedAt = now,
            )
            repository.saveLicense(license)
            return repository.readShopStatus("shop-9")!!
        }

        // A trial started three days ago runs 14 days: 11 left, nothing to buy yet.
        val trial = LicenseAccess.evaluateAccess(stored(LicenseStatus.TRIAL_ACTIVE, now - 3 * day, null), false, 0)
        assertTrue(trial.accessAllowed)
        assertEquals(11, trial.trialDaysRemaining)
        assertEquals("Trial active: 11 days left.", trial.summary)
        assertFalse(trial.isPaid)

        // Past its 14 days the trial falls to the free offline plan, and so does a start date more
        // than a day in the future (a clock set back does not stretch the trial).
        for (start in listOf(now - 20 * day, now + 2 * day)) {
            val over = LicenseAccess.evaluateAccess(stored(LicenseStatus.TRIAL_ACTIVE, start, null), false, 0)
            assertEquals(LicenseStatus.TRIAL_EXPIRED, over.license.status)
            assertEquals(0, over.trialDaysRemaining)
            assertFalse(over.hasPaidAccess)
        }

        // A subscription that lapsed two days ago is in its 7-day grace period; eight days ago it is over.
        val grace = LicenseAccess.evaluateAccess(stored(LicenseStatus.PREMIUM_ACTIVE, 0L, now - 2 * day), false, 0)
        assertTrue(grace.isGracePeriod)
        assertEquals(5, grace.graceDaysRemaining)
        val lapsed = LicenseAccess.evaluateAccess(stored(LicenseStatus.PREMIUM_ACTIVE, 0L, now - 8 * day), false, 0)
        assertFalse(lapsed.isGracePeriod)
        assertTrue(lapsed.requiresPurchase)
        assertFalse(lapsed.isPaid)

        // A blocked shop gets no access whatever its dates say.
        assertFalse(LicenseAccess.evaluateAccess(stored(LicenseStatus.BLOCKED, now, now + 30 * day), false, 0).accessAllowed)
    }
}
