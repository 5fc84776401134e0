/*
 * Builds the application-wide Hilt singleton graph: each provider field comes from HashCombiner.s
 * with this component and an integer id, and the component also creates the retained-activity and
 * service component builders. Kotlin runs property initializers and the init block in textual
 * order, so each field is created only after every line above it has run. Moving a line changes
 * when its provider is created. The DAO methods share one shape: fetch the AppDatabase from the
 * id-1 provider, read one DAO from it, pass the DAO to rc.c_2.G and return it.
 */
package app.activitytasks

import app.di.HashCombiner
import app.receivers.TablePreferences
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.CashShiftDao
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.db.dao.NotificationDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.modules.ApplicationContextModule

/**
 * contextModule is stored as given; the providers and builders are created while the instance is
 * being constructed.
 */
class AppComponentImpl(
    val contextModule: ApplicationContextModule
) : SingletonComponentBase() {
    /**
     * Alias of this, passed to the builders created below so each one refers back to this
     * component.
     */
    val self = this
    /**
     * Field names do not follow the ids: providerC is id 3, appDatabase is id 1, and later ids run
     * out of order (10, 12, 11, 9). Look up a provider by the id passed to HashCombiner.s, not by
     * its name or position.
     */
    val providerC: md.d_2 = HashCombiner.s(this, 3)
    val providerD: md.d_2 = HashCombiner.s(this, 2)
    /**
     * The only provider the DAO methods read; every DAO call goes through appDatabase.get() and
     * casts the result to AppDatabase, so id 1 must yield an AppDatabase or the cast throws
     * ClassCastException.
     */
    val appDatabase: md.d_2 = HashCombiner.s(this, 1)
    val providerF: md.d_2 = HashCombiner.s(this, 5)
    val providerG: md.d_2 = HashCombiner.s(this, 6)
    val providerH: md.d_2 = HashCombiner.s(this, 7)
    val providerI: md.d_2 = HashCombiner.s(this, 8)
    val providerJ: md.d_2 = HashCombiner.s(this, 10)
    val providerK2: md.d_2 = HashCombiner.s(this, 12)
    val providerL: md.d_2 = HashCombiner.s(this, 11)
    val providerM: md.d_2 = HashCombiner.s(this, 9)
    val providerN: md.d_2 = HashCombiner.s(this, 13)
    val providerO: md.d_2 = HashCombiner.s(this, 14)
    val providerP: md.d_2 = HashCombiner.s(this, 15)
    val providerQ: md.d_2 = HashCombiner.s(this, 16)
    val providerR: md.d_2 = HashCombiner.s(this, 17)
    val providerS: md.d_2 = HashCombiner.s(this, 18)
    val providerT: md.d_2 = HashCombiner.s(this, 19)
    /**
     * Starts empty; its field a is assigned exactly once, in the init block, which runs after
     * every provider declared above this line has been created.
     */
    val delegateHolder: md.a_2 = md.a_2()
    val providerV: md.d_2 = HashCombiner.s(this, 22)
    val providerW: md.d_2 = HashCombiner.s(this, 23)
    val providerX: md.d_2 = HashCombiner.s(this, 21)
    val providerY: md.d_2 = HashCombiner.s(this, 20)
    val providerZ: md.d_2 = HashCombiner.s(this, 25)
    val providerA: md.d_2 = HashCombiner.s(this, 24)
    val providerB: md.d_2 = HashCombiner.s(this, 26)
    val providerC2: md.d_2 = HashCombiner.s(this, 29)
    val providerD2: md.d_2 = HashCombiner.s(this, 30)
    val providerE2: md.d_2 = HashCombiner.s(this, 32)
    val providerF2: md.d_2 = HashCombiner.s(this, 31)
    val providerG2: md.d_2 = HashCombiner.s(this, 28)
    val providerH2: md.d_2 = HashCombiner.s(this, 33)
    val providerI2: md.d_2 = HashCombiner.s(this, 35)
    val providerJ2: md.d_2 = HashCombiner.s(this, 36)
    val providerK: md.d_2 = HashCombiner.s(this, 37)
    val providerL2: md.d_2 = HashCombiner.s(this, 38)
    val providerM2: md.d_2 = HashCombiner.s(this, 34)
    val providerN2: md.d_2 = HashCombiner.s(this, 39)
    val providerO2: md.d_2 = HashCombiner.s(this, 27)

    // The delegate for id 4 is set only after the providers that depend on it exist.
    init {
        val delegateHolder = this.delegateHolder
        // Id 4 has no field of its own; in this class it is reachable only through
        // delegateHolder.a.
        val delegate = HashCombiner.s(this, 4)
        // A non-null field a means the holder was already filled, so a second assignment throws
        // IllegalStateException and the holder stays write-once.
        if (delegateHolder.a != null) {
            throw IllegalStateException()
        }
        delegateHolder.a = delegate
    }

    /**
     * Ids 0 and 40 are built by hand instead of through HashCombiner.s: a SwitchingProvider
     * carrying the id goes into field a of a new md.e_2, after field b is set to md.e_2.c. Both
     * come after the init block, so they are created only once id 4 has been installed.
     */
    val providerP2: md.d_2 = run {
        val switchingProvider = SwitchingProvider(this, 0)
        val singleCheck = md.e_2()
        singleCheck.b = md.e_2.c
        singleCheck.a = switchingProvider
        singleCheck
    }
    val providerQ2: md.d_2 = HashCombiner.s(this, 42)
    val providerR2: md.d_2 = HashCombiner.s(this, 43)
    val providerS2: md.d_2 = HashCombiner.s(this, 44)
    val providerT2: md.d_2 = HashCombiner.s(this, 45)
    val providerU2: md.d_2 = HashCombiner.s(this, 46)
    val providerV2: md.d_2 = HashCombiner.s(this, 48)
    val providerW2: md.d_2 = HashCombiner.s(this, 49)
    val providerX2: md.d_2 = HashCombiner.s(this, 47)
    val providerY2: md.d_2 = HashCombiner.s(this, 50)
    val providerZ2: md.d_2 = HashCombiner.s(this, 51)
    val providerA2: md.d_2 = HashCombiner.s(this, 52)
    val providerB2: md.d_2 = HashCombiner.s(this, 41)
    val providerC3: md.d_2 = HashCombiner.s(this, 54)
    val providerD3: md.d_2 = HashCombiner.s(this, 53)
    /**
     * Id 40 is created after ids 41 to 54, because the fields for those ids are declared above it.
     */
    val providerE0: md.d_2 = run {
        val switchingProvider = SwitchingProvider(this, 40)
        val singleCheck = md.e_2()
        singleCheck.b = md.e_2.c
        singleCheck.a = switchingProvider
        singleCheck
    }
    /**
     * The remaining ids, 55 to 98, are created in declaration order; a few pairs, such as 56
     * before 55, are not in ascending order.
     */
    val providerF3: md.d_2 = HashCombiner.s(this, 56)
    val providerG3: md.d_2 = HashCombiner.s(this, 55)
    val providerH3: md.d_2 = HashCombiner.s(this, 58)
    val providerI3: md.d_2 = HashCombiner.s(this, 57)
    val providerJ3: md.d_2 = HashCombiner.s(this, 59)
    val providerK3: md.d_2 = HashCombiner.s(this, 61)
    val providerL3: md.d_2 = HashCombiner.s(this, 60)
    val providerM3: md.d_2 = HashCombiner.s(this, 63)
    val providerN3: md.d_2 = HashCombiner.s(this, 64)
    val providerO3: md.d_2 = HashCombiner.s(this, 65)
    val providerP3: md.d_2 = HashCombiner.s(this, 66)
    val providerQ3: md.d_2 = HashCombiner.s(this, 62)
    val providerR3: md.d_2 = HashCombiner.s(this, 67)
    val providerS3: md.d_2 = HashCombiner.s(this, 68)
    val providerT3: md.d_2 = HashCombiner.s(this, 69)
    val providerU3: md.d_2 = HashCombiner.s(this, 70)
    val providerV3: md.d_2 = HashCombiner.s(this, 71)
    val providerW3: md.d_2 = HashCombiner.s(this, 72)
    val providerX3: md.d_2 = HashCombiner.s(this, 73)
    val providerY3: md.d_2 = HashCombiner.s(this, 75)
    val providerZ3: md.d_2 = HashCombiner.s(this, 74)
    val providerA3: md.d_2 = HashCombiner.s(this, 77)
    val providerB3: md.d_2 = HashCombiner.s(this, 78)
    val providerC4: md.d_2 = HashCombiner.s(this, 76)
    val providerD4: md.d_2 = HashCombiner.s(this, 79)
    val providerE4: md.d_2 = HashCombiner.s(this, 80)
    val providerF4: md.d_2 = HashCombiner.s(this, 81)
    val providerG4: md.d_2 = HashCombiner.s(this, 82)
    val providerH4: md.d_2 = HashCombiner.s(this, 83)
    val providerI4: md.d_2 = HashCombiner.s(this, 84)
    val providerJ4: md.d_2 = HashCombiner.s(this, 85)
    val providerK4: md.d_2 = HashCombiner.s(this, 86)
    val providerL4: md.d_2 = HashCombiner.s(this, 87)
    val providerM4: md.d_2 = HashCombiner.s(this, 88)
    val providerN4: md.d_2 = HashCombiner.s(this, 89)
    val providerO4: md.d_2 = HashCombiner.s(this, 90)
    val providerP4: md.d_2 = HashCombiner.s(this, 91)
    val providerQ4: md.d_2 = HashCombiner.s(this, 92)
    val providerR4: md.d_2 = HashCombiner.s(this, 93)
    val providerS4: md.d_2 = HashCombiner.s(this, 94)
    val providerT4: md.d_2 = HashCombiner.s(this, 95)
    val providerU4: md.d_2 = HashCombiner.s(this, 96)
    val providerV4: md.d_2 = HashCombiner.s(this, 97)
    val providerW4: md.d_2 = HashCombiner.s(this, 98)

    /**
     * The unchecked cast checks at run time only that sb.q_2.u is a Set; its elements are not
     * checked, so a non-Boolean element would fail only when read as a Boolean.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getDisableFragmentGetContextFix(): Set<Boolean> {
        return sb.q_2.u as Set<Boolean>
    }

    /**
     * Unlike the companion providers this is an instance method. Each call asks appDatabase for
     * the database again, passes the DAO to rc.c_2.G and returns it.
     */
    fun provideSaleDao(): SaleDao {
        val dao = (appDatabase.get() as AppDatabase).saleDao()
        rc.c_2.G(dao)
        return dao
    }

    /**
     * Returns a new TablePreferences wrapping this component on every call; no builder is cached.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder {
        return TablePreferences(self)
    }

    /**
     * Returns a new ProtocolHandler on every call, with the 0 passed through as given.
     */
    override fun serviceComponentBuilder(): ServiceComponentBuilder {
        return ProtocolHandler(self, 0)
    }

    /**
     * These take the component as a parameter instead of using this; each repeats provideSaleDao's
     * steps with a different AppDatabase accessor. A new DAO provider should keep the same order:
     * get, cast, rc.c_2.G, return.
     */
    companion object {
        fun provideCategoryDao(appComponent: AppComponentImpl): CategoryDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).categoryDao()
            rc.c_2.G(dao)
            return dao
        }

        fun provideSalePaymentDao(appComponent: AppComponentImpl): SalePaymentDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).salePaymentDao()
            rc.c_2.G(dao)
            return dao
        }

        fun provideSettingsDao(appComponent: AppComponentImpl): SettingsDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).settingsDao()
            rc.c_2.G(dao)
            return dao
        }

        fun provideSaleItemDao(appComponent: AppComponentImpl): SaleItemDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).saleItemDao()
            rc.c_2.G(dao)
            return dao
        }

        fun providePurchaseDao(appComponent: AppComponentImpl): PurchaseDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).purchaseDao()
            rc.c_2.G(dao)
            return dao
        }

        fun provideCashShiftDao(appComponent: AppComponentImpl): CashShiftDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).cashShiftDao()
            rc.c_2.G(dao)
            return dao
        }

        fun provideStockMovementDao(appComponent: AppComponentImpl): StockMovementDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).stockMovementDao()
            rc.c_2.G(dao)
            return dao
        }

        fun provideExpenseDao(appComponent: AppComponentImpl): ExpenseDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).expenseDao()
            rc.c_2.G(dao)
            return dao
        }

        fun provideSyncQueueDao(appComponent: AppComponentImpl): SyncQueueDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).syncQueueDao()
            rc.c_2.G(dao)
            return dao
        }

        fun provideNotificationDao(appComponent: AppComponentImpl): NotificationDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).notificationDao()
            rc.c_2.G(dao)
            return dao
        }

        /**
         * Each method calls appDatabase.get() itself, so asking for several DAOs makes one get()
         * call per DAO.
         */
        fun provideProductDao(appComponent: AppComponentImpl): ProductDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).productDao()
            rc.c_2.G(dao)
            return dao
        }

        fun provideCustomerDao(appComponent: AppComponentImpl): CustomerDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).customerDao()
            rc.c_2.G(dao)
            return dao
        }

        fun provideCustomerLedgerDao(appComponent: AppComponentImpl): CustomerLedgerDao {
            val dao = (appComponent.appDatabase.get() as AppDatabase).customerLedgerDao()
            rc.c_2.G(dao)
            return dao
        }
    }
}
