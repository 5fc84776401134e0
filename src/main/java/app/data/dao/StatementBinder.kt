/*
 * Runs deferred work chosen by kind when invoke is called. For kinds 0, 1 and 2, o is taken as a
 * database connection; for any other kind, o is taken as a navigation entry. The four constructor
 * slots change meaning with kind, so their casts hold only when the caller filled them for that
 * kind, and a mismatch throws ClassCastException inside invoke.
 */
package app.data.dao

import android.os.Bundle
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Kinds 0 to 2 run [first] as SQL, binding [second], [third] and then every item of [fourth].
 * Any other kind records a navigation and adds the resulting back stack entry.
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
                val connection = o as w2.a_2
                val statement = connection.D(sql)
                try {
                    statement.i(1, firstArg)
                    statement.i(2, secondArg)
                    val iterator = items.iterator()
                    // Items start at position 3, so items a and b take 3 and 4, and an empty list
                    // leaves only the first two positions set. Every item must be a String.
                    var index = 3
                    while (iterator.hasNext()) {
                        statement.i(index, iterator.next() as String)
                        index++
                    }
                    statement.z()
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
                val connection = o as w2.a_2
                val statement = connection.D(sql)
                try {
                    statement.i(1, firstArg)
                    statement.i(2, secondArg)
                    val iterator = items.iterator()
                    var index = 3
                    while (iterator.hasNext()) {
                        statement.i(index, iterator.next() as String)
                        index++
                    }
                    statement.z()
                } finally {
                    statement.close()
                }
            }
            2 -> {
                // Kind 2 also matches kind 0 step for step.
                val sql = first as String
                val firstArg = second as String
                val secondArg = third as String
                val items = fourth as List<*>
                val connection = o as w2.a_2
                val statement = connection.D(sql)
                try {
                    statement.i(1, firstArg)
                    statement.i(2, secondArg)
                    val iterator = items.iterator()
                    var index = 3
                    while (iterator.hasNext()) {
                        statement.i(index, iterator.next() as String)
                        index++
                    }
                    statement.z()
                } finally {
                    statement.close()
                }
            }
            else -> {
                // Here first must be a Ref.BooleanRef shared with the caller, and fourth may be
                // null.
                val navigated = first as Ref.BooleanRef
                val controller = second as c2.g_2
                val destination = third as z1.t_2
                val args = fourth as Bundle?
                val entry = o as z1.h_2
                // The flag is set before the controller call, so the caller sees true even if that
                // call throws.
                navigated.element = true
                controller.a(destination, args, entry, ae.v_2.a)
            }
        }
        return Unit
    }
}
