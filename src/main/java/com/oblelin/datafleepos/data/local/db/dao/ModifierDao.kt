/*
 * Data access for the modifiers and modifier_groups tables; no member is called.
 * Members are those its implementation (ModifierDao_Impl) overrides; the implementation runs each through Room.
 */
package com.oblelin.datafleepos.data.local.db.dao

interface ModifierDao
