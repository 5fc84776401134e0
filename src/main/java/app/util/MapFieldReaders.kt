/*
 * Typed reads from a Firestore document map with the defaults a missing or wrongly typed value
 * takes: "" for text, false for flags, 0 for numbers, and null for an optional whole number.
 */
package app.util

fun getString(key: String, map: Map<String, Any?>): String = map[key] as? String ?: ""

fun getBoolean(key: String, map: Map<String, Any?>): Boolean = map[key] as? Boolean ?: false

fun getDouble(key: String, map: Map<String, Any?>): Double = (map[key] as? Number)?.toDouble() ?: 0.0

fun getInt(key: String, map: Map<String, Any?>): Int = (map[key] as? Number)?.toInt() ?: 0

fun getInteger(key: String, map: Map<String, Any?>): Int? = (map[key] as? Number)?.toInt()
