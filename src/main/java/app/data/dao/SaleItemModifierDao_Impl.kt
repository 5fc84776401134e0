/*
 * Implements SaleItemModifierDao, whose queries no caller uses; AppDatabase_Impl builds it with the
 * database like every other DAO.
 */
package app.data.dao

import androidx.room.RoomDatabase
import com.oblelin.datafleepos.data.local.db.dao.SaleItemModifierDao

class SaleItemModifierDao_Impl(val db: RoomDatabase) : SaleItemModifierDao
