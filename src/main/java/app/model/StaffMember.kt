/*
 * Represents a staff member; each new instance gets a random UUID id.
 */
package app.model

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class StaffMember(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val code: String,
    val role: String = "Staff"
) {
    /**
     * Adds the code in parentheses only when it is not blank, e.g. "Cashier (S01)".
     */
    val displayName: String
        get() = if (code.isNotBlank()) "$name ($code)" else name
}
