/*
 * Data access for the sale_item_modifiers table; no member is called.
 * Members are those its implementation (SaleItemModifierDao_Impl) overrides; the implementation runs each through Room.
 */
package com.oblelin.datafleepos.data.local.db.dao

interface SaleItemModifierDao
