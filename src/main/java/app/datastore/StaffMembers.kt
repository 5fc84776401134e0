/*
 * Reads the staff list that the staff-mode settings store as JSON in SettingsEntity.staffMembersJson
 * (an array of {id, name, code, role}); the POS staff picker and cart header read it.
 */
package app.datastore

import app.model.StaffMember
import org.json.JSONArray
import java.util.UUID

/** The stored staff members in order; blank or malformed text gives an empty list. */
fun parseStaffMembers(json: String?): List<StaffMember> {
    if (json.isNullOrBlank()) return emptyList()
    return runCatching {
        val array = JSONArray(json)
        (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            StaffMember(
                id = item.optString("id").ifBlank { UUID.randomUUID().toString() },
                name = item.getString("name"),
                code = item.optString("code"),
                role = item.optString("role").ifBlank { "Staff" }
            )
        }
    }.getOrDefault(emptyList())
}
