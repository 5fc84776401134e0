/*
 * The rules for the names the POS custom-item sheet remembers (app.auth.ActionClickListener kind 1,
 * stored per shop by app.storage.RecentItemHistory): a name is trimmed with its inner runs of
 * blanks made single, a blank name is not kept, and a newly used name goes first, replacing an
 * earlier entry of the same name in any letter case, with the list kept to the ten latest.
 */
package recent

object RecentNames {
    const val MAX_NAMES = 10

    fun normalize(name: String): String? = name.trim().replace(Regex("\\s+"), " ").takeIf { it.isNotEmpty() }

    fun prepend(name: String, names: List<String>): List<String> =
        (listOf(name) + names.filterNot { it.equals(name, ignoreCase = true) }).take(MAX_NAMES)
}
