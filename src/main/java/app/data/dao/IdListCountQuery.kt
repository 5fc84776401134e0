/*
 * Counts rows with a statement whose parameters are the shop id, a list of ids and extra
 * arguments, run as a block given a SQLiteConnection.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

// Binds shopId first, then the ids from index 2, then extraArgs from paramOffset + 2; returns the first column as a count.
public class IdListCountQuery(
    public val sql: String,
    public val shopId: String,
    public val ids: ArrayList<String>,
    public val paramOffset: Int,
    public val extraArgs: List<String>,
) : (Any?) -> Any {
    override fun invoke(connection: Any?): Any {
        val statement = (connection as SQLiteConnection).prepare(sql)
        try {
            var index = 1
            statement.bindText(index++, shopId)
            ids.forEach { statement.bindText(index++, it) }
            // Extra arguments start at paramOffset + 2 no matter how many ids were bound. When
            // paramOffset equals ids.size they follow the ids directly: three ids fill slots 2 to
            // 4 and the extras start at 5.
            index = paramOffset + 2
            extraArgs.forEach { statement.bindText(index++, it) }
            // If there is no result row the count is 0, and toInt keeps only the low 32 bits of
            // the Long.
            return if (statement.step()) statement.getLong(0).toInt() else 0
        } finally {
            statement.close()
        }
    }
}
