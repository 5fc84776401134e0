/*
 * Keeps the suspended state of BackupWorker.doBackup: the resumed value, the label and the worker
 * held across suspension.
 */
package app.backup;

import com.oblelin.datafleepos.backup.BackupWorker;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BackupContinuation extends ContinuationImpl
{
    public final BackupWorker owner;
    public Object result;
    public int label;
    public BackupWorker worker;

    public BackupContinuation(BackupWorker owner, ContinuationImpl completion)
    {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // The sign bit marks a resume, and doBackup is re-entered with this object as its
        // continuation.
        this.label |= Integer.MIN_VALUE;
        return owner.doBackup(this);
    }

}
