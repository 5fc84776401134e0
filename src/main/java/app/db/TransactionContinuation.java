/*
 * Holds the suspended state of SqliteTransactionScope.runTransaction: the owner scope, the
 * database and the label are kept across a suspension, and invokeSuspend stores the resumed value
 * and calls runTransaction again.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TransactionContinuation extends ContinuationImpl {
    public SqliteTransactionScope owner;
    public SupportSQLiteDatabase database;
    public final SqliteTransactionScope scope;
    public int label;
    public Object result;

    public TransactionContinuation(SqliteTransactionScope sqliteTransactionScope, ContinuationImpl continuation) {
        super(continuation);
        this.scope = sqliteTransactionScope;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit of label is set before re-entry, which passes null arguments, so the saved
        // fields carry the state forward.
        this.label |= Integer.MIN_VALUE;
        return this.scope.runTransaction(null, null, this);
    }
}
