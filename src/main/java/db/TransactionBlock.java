/*
 * Declares a closable handle whose perform runs an operation as a suspending step, optionally in
 * read-only mode.
 */
package db;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public interface TransactionBlock extends AutoCloseable
{
    Object perform(boolean readOnly, Function2 operation, ContinuationImpl continuation);
}
