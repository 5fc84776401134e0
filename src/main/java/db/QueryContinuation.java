/*
 * Keeps the suspended state of DatabaseHandle.query, including the SQL string, the block and the
 * objects held across suspension.
 */
package db;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class QueryContinuation extends ContinuationImpl
{
    public final DatabaseHandle owner;
    public String panel;
    public Object handle;
    public CartPanel result;
    public DatabaseHandle labelState;
    public Function1 block;
    public int label;

    public QueryContinuation(DatabaseHandle owner, ContinuationImpl completion)
    {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        // The resumed value is stored in handle, not result, before query is re-entered with null
        // arguments and the flagged label.
        this.handle = result;
        this.label |= Integer.MIN_VALUE;
        return owner.query(null, null, this);
    }

}
