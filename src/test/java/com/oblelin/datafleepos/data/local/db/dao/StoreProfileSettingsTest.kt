/*
 * Exercises settingsDao on a fresh profile.db. A saved profile reads back equal, a second insert
 * for the same shop replaces the first, another shop stays unseen, and updateLogoPath touches only
 * the named shop's row.
 */
package com.oblelin.datafleepos.data.local.db.dao

import androidx.room.Room
import app.database.LazyEncryptedOpenHelper
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The store profile as the settings screens save it and read it back, one row per shop. */
@RunWith(RobolectricTestRunner::class)
class StoreProfileSettingsTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "profile.db")
            .openHelperFactory { config -> LazyEncryptedOpenHelper(config, {}, { ByteArray(32) }) }
            .build()
    }

    @After
    fun close() = db.close()

    /**
     * A full profile with only logoImagePath left out, so that field keeps its default, which the
     * logo test expects to be empty.
     */
    private val profile = SettingsEntity(
        shopId = "shop1", shopName = "Corner Store", ownerName = "Asha", contactPhone = "+91 98765 43210",
        contactEmail = "owner@example.com", city = "Pune", country = "India", streetAddress = "12 MG Road",
        state = "Maharashtra", postalCode = "411001", tagline = "Fresh every day", businessLicenseNumber = "LIC-7",
        businessType = "grocery", orderMode = "staff_billing", invoiceTemplate = "MODERN", updatedAt = 100L,
    )

    @Test
    fun savedProfileIsReadBackAndSavingAgainReplacesIt() = runBlocking {
        val dao = db.settingsDao()
        dao.insert(profile)
        // Equality of the whole entity shows that every field round-trips.
        assertEquals(profile, dao.getSettings("shop1"))
        // Saving the edited form again keeps one row per shop, holding the new values.
        val edited = profile.copy(shopName = "Corner Store & Cafe", postalCode = "411002", updatedAt = 200L)
        // A second insert with the same shopId replaces the row rather than failing or adding
        // another one.
        dao.insert(edited)
        assertEquals(edited, dao.getSettings("shop1"))
        // An unknown shop yields null, not an empty profile.
        assertNull(dao.getSettings("shop2"))
    }

    @Test
    fun logoPathChangesOnlyForItsShop() = runBlocking {
        val dao = db.settingsDao()
        dao.insert(profile)
        dao.insert(profile.copy(shopId = "shop2", shopName = "Other"))
        dao.updateLogoPath("shop1", "/files/logo.png")
        assertEquals("/files/logo.png", dao.getSettings("shop1")!!.logoImagePath)
        // shop2 was saved with the same default logo path and keeps it after shop1's update.
        assertEquals("", dao.getSettings("shop2")!!.logoImagePath)
    }
}
