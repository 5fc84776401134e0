/*
 * Holds the suspended state of BackupManager.backupToCustomFolder. On resume it stores the value,
 * sets the sign bit of stateLabel and calls backupToCustomFolder again. IO and digest exceptions
 * from that call pass straight out.
 */
package app.repository;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ArchiveHashContinuation extends ContinuationImpl {
    public Object first;
    public Object second;
    public Object result;
    public int stateLabel;
    public final BackupManager owner;

    public ArchiveHashContinuation(BackupManager backupManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = backupManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner.backupToCustomFolder(this);
    }
}
