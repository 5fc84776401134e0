/*
 * Immutable snapshot of two product lists, loading and searched flags, and a category.
 */
package app.catalogue

import com.oblelin.datafleepos.data.local.entity.MasterProductEntity

data class DraftState(
    val rawList: List<MasterProductEntity>,
    val storeList: List<MasterProductEntity>,
    val loading: Boolean,
    val searched: Boolean,
    val category: String
)
