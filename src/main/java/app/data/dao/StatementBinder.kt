/*
 * Runs a SQL write chosen by kind when invoke is called, o being the database connection. The
 * recovered class also held a navigation step of the navigation library (adding a back stack
 * entry through NavController's private API); the library runs that step itself, so it is not
 * kept here.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import java.io.Serializable

/**
 * Kinds 0 to 2 run [first] as SQL, binding [second], [third] and then every item of [fourth].
 */
class StatementBinder(
    val kind: Int,
    val first: Serializable?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                // first must be the SQL text, with two fixed placeholders followed by one for each
                // item of fourth.
                val sql = first as String
                val firstArg = second as String
                val secondArg = third as String
                val items = fourth as List<*>
                val connection = o as SQLiteConnection
                val statement = connection.prepare(sql)
                try {
                    statement.bindText(1, firstArg)
                    statement.bindText(2, secondArg)
                    val iterator = items.iterator()
                    // Items start at position 3, so items a and b take 3 and 4, and an empty list
                    // leaves only the first two positions set. Every item must be a String.
                    var index = 3
                    while (iterator.hasNext()) {
                        statement.bindText(index, iterator.next() as String)
                        index++
                    }
                    statement.step()
                } finally {
                    // The statement is closed even when an item cast or the execution throws.
                    statement.close()
                }
            }
            1 -> {
                // Kind 1 runs the same steps as kind 0, with the same placeholder layout.
                val sql = first as String
                val firstArg = second as String
                val secondArg = third as String
                val items = fourth as List<*>
                val connection = o as SQLiteConnection
                val statement = connection.prepare(sql)
                try {
                    statement.bindText(1, firstArg)
                    statement.bindText(2, secondArg)
                    val iterator = items.iterator()
                    var index = 3
                    while (iterator.hasNext()) {
                        statement.bindText(index, iterator.next() as String)
                        index++
                    }
                    statement.step()
                } finally {
                    statement.close()
                }
            }
            else -> {
                // Kind 2 (and any other) also matches kind 0 step for step.
                val sql = first as String
                val firstArg = second as String
                val secondArg = third as String
                val items = fourth as List<*>
                val connection = o as SQLiteConnection
                val statement = connection.prepare(sql)
                try {
                    statement.bindText(1, firstArg)
                    statement.bindText(2, secondArg)
                    val iterator = items.iterator()
                    var index = 3
                    while (iterator.hasNext()) {
                        statement.bindText(index, iterator.next() as String)
                        index++
                    }
                    statement.step()
                } finally {
                    statement.close()
                }
            }
        }
        return Unit
    }
}
