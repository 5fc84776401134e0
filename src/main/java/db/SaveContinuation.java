/*
 * Keeps the suspended state of DatabaseHandle.beginTransaction: the resumed value, the label, and
 * the handle, row and panel values held across the suspension point.
 */
package db;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import androidx.room.Transactor;

public final class SaveContinuation extends ContinuationImpl
{
    public final DatabaseHandle owner;
    public DatabaseHandle panel;
    public Transactor.SQLiteTransactionType row;
    public CartPanel handle;
    public Object result;
    public int labelState;

    public SaveContinuation(DatabaseHandle owner, ContinuationImpl completion)
    {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        this.labelState |= Integer.MIN_VALUE;
        // Resumption re-enters beginTransaction with a null argument and the label flagged, so it
        // depends on the fields saved in this object.
        return owner.beginTransaction(null, this);
    }

}
