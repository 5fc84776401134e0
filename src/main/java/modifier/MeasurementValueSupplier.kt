/*
 * Maps a fixed integer kind to one of several measurement library lookups, and adapts a Status
 * into an exception. Each instance keeps its kind for life. The companion holds one shared
 * instance per kind from 3 to 26, plus a helper that builds a ViewModelProvider for a store owner.
 * Callers get values through resolve, whose branch is fixed by the constructor argument, so a
 * given instance always takes the same path.
 */
package modifier

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import receivers.BackupData
import receivers.SaveUserRequestsContinuation

import com.oblelin.datafleepos.data.local.db.dao.SaleItemModifierDao
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.StatusExceptionMapper
import com.google.android.gms.common.internal.ApiExceptionUtil
import com.google.android.gms.internal.measurement.zzpc
import com.google.android.gms.internal.measurement.zzpi
import com.google.android.gms.internal.measurement.zzpl
import com.google.android.gms.internal.measurement.zzpr
import com.google.android.gms.internal.measurement.zzqj
import com.google.android.gms.internal.measurement.zzqp
import com.google.android.gms.internal.measurement.zzre

/**
 * kind is public and read-only. Values outside 3 to 25 are still accepted and fall to the default
 * branch of resolve.
 */
class MeasurementValueSupplier(@JvmField val kind: Int) : SaveUserRequestsContinuation, StatusExceptionMapper, SaleItemModifierDao {
  /**
   * Returns Any, so numeric results come back boxed. Kinds 6, 13, 15, 19, 20 and 25 convert their
   * result with toInt before returning it. Kind 26 and any unlisted value, including negatives,
   * take the zzre.zza branch.
   */
  override fun resolve(): Any {
    // The numeric lookups read BackupData.items before fetching their value.
    return when (kind) {
      // Only this kind and the default branch skip the BackupData.items read.
      3 -> zzpi.zza()
      4 -> {
        val list = BackupData.items
        zzpc.zzb()
      }
      5 -> {
        val list2 = BackupData.items
        zzpc.zzl()
      }
      6 -> {
        val list3 = BackupData.items
        zzpc.zzaq().toInt()
      }
      7 -> {
        val list4 = BackupData.items
        zzpc.zzN()
      }
      8 -> {
        val list5 = BackupData.items
        zzpc.zzL()
      }
      9 -> {
        val list6 = BackupData.items
        zzpc.zzR()
      }
      10 -> {
        val list7 = BackupData.items
        zzpc.zzav()
      }
      11 -> {
        val list8 = BackupData.items
        zzpc.zzy()
      }
      12 -> {
        val list9 = BackupData.items
        zzpc.zzat()
      }
      13 -> {
        val list10 = BackupData.items
        zzpc.zzt().toInt()
      }
      14 -> {
        val list11 = BackupData.items
        zzpc.zzg()
      }
      15 -> {
        val list12 = BackupData.items
        zzpc.zzs().toInt()
      }
      16 -> {
        val list13 = BackupData.items
        zzpc.zzae()
      }
      17 -> {
        val list14 = BackupData.items
        zzpc.zzY()
      }
      18 -> {
        val list15 = BackupData.items
        zzpc.zzk()
      }
      19 -> {
        val list16 = BackupData.items
        zzpc.zzX().toInt()
      }
      20 -> {
        val list17 = BackupData.items
        zzpc.zzB().toInt()
      }
      // Kinds 21 to 24 call zzqj, zzpr, zzqp and zzpl instead of zzpc.
      21 -> {
        val list18 = BackupData.items
        zzqj.zza()
      }
      22 -> {
        val list19 = BackupData.items
        zzpr.zzc()
      }
      23 -> {
        val list20 = BackupData.items
        zzqp.zzb()
      }
      24 -> {
        val list21 = BackupData.items
        zzpl.zzb()
      }
      25 -> {
        val list22 = BackupData.items
        zzpc.zzan().toInt()
      }
      else -> zzre.zza()
    }
  }

  /**
   * Delegates entirely to ApiExceptionUtil.fromStatus. The kind plays no part, so every instance
   * maps a given Status the same way.
   */
  override fun getException(status: Status): Exception {
      return ApiExceptionUtil.fromStatus(status)
  }

  /**
   * Shared instances, one per kind. Since kind never changes, each one behaves the same wherever
   * it is used.
   */
  companion object {
    @JvmField val VALUE_SUPPLIER_3 = MeasurementValueSupplier(3)
    @JvmField val VALUE_SUPPLIER_4 = MeasurementValueSupplier(4)
    @JvmField val VALUE_SUPPLIER_5 = MeasurementValueSupplier(5)
    @JvmField val VALUE_SUPPLIER_6 = MeasurementValueSupplier(6)
    @JvmField val VALUE_SUPPLIER_7 = MeasurementValueSupplier(7)
    @JvmField val VALUE_SUPPLIER_8 = MeasurementValueSupplier(8)
    @JvmField val VALUE_SUPPLIER_9 = MeasurementValueSupplier(9)
    @JvmField val VALUE_SUPPLIER_10 = MeasurementValueSupplier(10)
    @JvmField val VALUE_SUPPLIER_11 = MeasurementValueSupplier(11)
    @JvmField val VALUE_SUPPLIER_12 = MeasurementValueSupplier(12)
    @JvmField val VALUE_SUPPLIER_13 = MeasurementValueSupplier(13)
    @JvmField val VALUE_SUPPLIER_14 = MeasurementValueSupplier(14)
    @JvmField val VALUE_SUPPLIER_15 = MeasurementValueSupplier(15)
    @JvmField val VALUE_SUPPLIER_16 = MeasurementValueSupplier(16)
    @JvmField val VALUE_SUPPLIER_17 = MeasurementValueSupplier(17)
    @JvmField val VALUE_SUPPLIER_18 = MeasurementValueSupplier(18)
    @JvmField val VALUE_SUPPLIER_19 = MeasurementValueSupplier(19)
    @JvmField val VALUE_SUPPLIER_20 = MeasurementValueSupplier(20)
    @JvmField val VALUE_SUPPLIER_21 = MeasurementValueSupplier(21)
    @JvmField val VALUE_SUPPLIER_22 = MeasurementValueSupplier(22)
    @JvmField val VALUE_SUPPLIER_23 = MeasurementValueSupplier(23)
    @JvmField val VALUE_SUPPLIER_24 = MeasurementValueSupplier(24)
    @JvmField val VALUE_SUPPLIER_25 = MeasurementValueSupplier(25)
    /**
     * Kind 26 has no case of its own in resolve and yields the default zzre.zza result.
     */
    @JvmField val VALUE_SUPPLIER_26 = MeasurementValueSupplier(26)

    @JvmStatic
    fun createViewModel(owner: ViewModelStoreOwner, factory: ViewModelProvider.Factory): ViewModelProvider {
        // Owners that supply default creation extras pass them on so the factory can read them.
        // Any other owner gets CreationExtras.Empty.
        val extras: CreationExtras = if (owner is HasDefaultViewModelProviderFactory)
            owner.defaultViewModelCreationExtras
        else
            CreationExtras.Empty

        // The provider uses the owner's store, so view models it creates are cached there and last
        // as long as that store.
        return ViewModelProvider(owner.viewModelStore, factory, extras)
    }
  }
}
