/*
 * Reads and writes a shop's settings on Room. Writes run through performSuspending in a
 * transaction, reads run read-only, and observeSettings turns the lookup into a flow. The insert
 * adapter built in init writes every column with INSERT OR REPLACE, so a conflicting row is
 * replaced as a whole. updateLogoPath and updateTimestamp each change a single value instead.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection


import kotlinx.coroutines.flow.Flow

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.entity.SettingsEntity

public class SettingsDao_Impl(
    __db: RoomDatabase
) : SettingsDao {
  public val __db: RoomDatabase

  public val entityAdapter: EntityInsertAdapter

  init {
    this.__db = __db
    this.entityAdapter = EntityInsertAdapter(18)
  }

  public override suspend fun insert(settings: SettingsEntity) { performSuspending(__db, false, true,
      { connection: SQLiteConnection -> entityAdapter.insert(connection, settings) }) }

  public override suspend fun updateLogoPath(
    shopId: String,
    logoPath: String,
  ) {
    // The logo path goes first and the shop id second, because SqlConnectionAction kind 1 reads
    // its arguments in that order. That kind only updates the row whose id is 'main'.
    performSuspending(__db, false, true, SqlConnectionAction(logoPath, shopId, 1))
  }

  public override suspend fun getSettings(shopId: String): SettingsEntity? =
      performSuspending(__db, true, false, ShopDataQuery(shopId, 15)) as SettingsEntity?

  public override suspend fun updateTimestamp(shopId: String, now: Long) {
    // Runs as a write in a transaction, with the timestamp placed before the shop id.
    performSuspending(__db, false, true, SalesQuery(now, shopId))
  }

  public override suspend fun deleteByShop(shopId: String) {
    performSuspending(__db, false, true, ShopDataQuery(shopId, 14))
  }

  /**
   * The flow re-runs the query whenever the settings table changes.
   */
  public override fun observeSettings(shopId: String): Flow<SettingsEntity?> =
      createFlow(__db, false, arrayOf("settings"), ShopDataQuery(shopId,
      13)) as Flow<SettingsEntity?>
}
