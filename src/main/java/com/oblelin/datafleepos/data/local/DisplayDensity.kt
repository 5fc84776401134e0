/*
 * The product grid density the user picks; value is what "pref_display_density" stores. The order
 * goes from most to fewest grid columns.
 */
package com.oblelin.datafleepos.data.local

enum class DisplayDensity(val value: String) {
    COMPACT("compact"),
    COMFORTABLE("comfortable"),
    ACCESSIBLE("accessible");

    companion object {
        /** An unknown or missing stored value reads as COMPACT. */
        fun fromValue(value: String?): DisplayDensity = entries.firstOrNull { it.value == value } ?: COMPACT
    }
}
