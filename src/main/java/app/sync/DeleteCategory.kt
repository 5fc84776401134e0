/*
 * Category sync action that asks to delete the category with the given local id.
 */
package app.sync

data class DeleteCategory(val localId: String) : CategoryAction() {
    override fun toString(): String = "Delete(localId=$localId)"
}
