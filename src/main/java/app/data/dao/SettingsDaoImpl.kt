// Not built: the recovered text of SettingsDao_Impl (the built copy, app/data/dao/SettingsDao_Impl.kt); kept as found.
/*
 * Reads and writes a shop's settings on Room. Writes run through performSuspending in a
 * transaction, reads run read-only, and observeSettings turns the lookup into a flow. The insert
 * adapter built in init writes every column with INSERT OR REPLACE, so a conflicting row is
 * replaced as a whole. updateLogoPath and updateTimestamp each change a single value instead.
 */
package app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.dispatch2.DatabaseAction
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.entity.SettingsEntity

public class SettingsDaoImpl(
    __db: RoomDatabase
) : SettingsDao {
  public val __db: RoomDatabase

  public val __insertAdapterOfSettingsEntity: EntityInsertAdapter<SettingsEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfSettingsEntity = object : EntityInsertAdapter<SettingsEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `settings` (`id`,`shopId`,`shopName`,`gstNumber`,`gstEnabled`,`defaultGstRate`,`openingCash`,`openingCashPaise`,`logoImagePath`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Bind indexes 1 to 10 follow the column list in createQuery, and openingCashPaise and
      // logoImagePath are bound as NULL when they are absent.
      protected override fun bind(statement: SQLiteStatement, entity: SettingsEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.shopId)
        statement.bindText(3, entity.shopName)
        statement.bindText(4, entity.gstNumber)
        // gstEnabled is stored as 1 or 0 because SQLite has no boolean column type.
        val _tmp: Int = if (entity.gstEnabled) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindDouble(6, entity.defaultGstRate)
        statement.bindDouble(7, entity.openingCash)
        val _tmpOpeningCashPaise: Long? = entity.openingCashPaise
        if (_tmpOpeningCashPaise == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpOpeningCashPaise)
        }
        val _tmpLogoImagePath: String? = entity.logoImagePath
        if (_tmpLogoImagePath == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLogoImagePath)
        }
        statement.bindLong(10, entity.updatedAt)
      }
    }
  }

  public override suspend fun insert(settings: SettingsEntity):
      Unit = performSuspending(__db, false, true,
      DatabaseAction(21, this, settings))

  public override suspend fun updateLogoPath(
    shopId: String,
    logoPath: String,
  ) {
    // The logo path goes first and the shop id second, because SqlConnectionAction kind 1 reads
    // its arguments in that order. That kind only updates the row whose id is 'main'.
    performSuspending(__db, false, true, SqlConnectionAction(logoPath, shopId, 1))
  }

  public override suspend fun getSettings(shopId: String) =
      performSuspending(__db, true, false, ShopDataQuery(shopId, 15))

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
  public override fun observeSettings(shopId: String) =
      createFlow(__db, false, arrayOf("settings"), ShopDataQuery(shopId,
      13))
}
