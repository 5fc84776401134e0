/*
 * The map readers and the sale merge of Utils2.kt under the name the sync files call them by
 * (Utils2.getString(key, map) and so on).
 */
package app.core

import com.oblelin.datafleepos.data.local.entity.SaleEntity

object Utils2 {
    fun getString(key: String, map: Map<String, Any?>) = app.core.getString(key, map)

    fun getStringOrEmpty(key: String, map: Map<String, Any?>) = app.core.getStringOrEmpty(key, map)

    fun getStringOrNull(key: String, map: Map<String, Any?>) = app.core.getString(key, map)

    fun getDouble(key: String, map: Map<String, Any?>) = app.core.getDouble(key, map)

    fun getLong(key: String, map: Map<String, Any?>) = app.core.getLong(key, map)

    fun getMapList(key: String, map: Map<String, Any?>) = app.core.getMapList(key, map)

    fun mergeSaleEntities(local: SaleEntity?, remote: SaleEntity, isOffline: Boolean) = local.mergeSaleEntities(remote, isOffline)
}
