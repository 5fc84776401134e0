/*
 * Resumption frame for BackupRestorer.isShopEmpty, with a restorer field and a backup id. Resuming
 * records the value, sets the sign bit of label and calls isShopEmpty with null and this frame.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BackupContinuation extends ContinuationImpl {
    public BackupRestorer restorer;
    public String backupId;
    public final BackupRestorer backupRestorer;
    public int label;

    public BackupContinuation(BackupRestorer backupRestorer, ContinuationImpl continuation) {
        super(continuation);
        this.backupRestorer = backupRestorer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.backupRestorer.isShopEmpty(null, this);
    }

    public Object result;
}
