/*
 * Resume state for SyncManager.restoreSettings: previous, id, the SettingsEntity and a File are
 * kept in these fields across suspensions. invokeSuspend saves the resumed value to result and
 * sets the top bit of label to mark a resume. It then re-enters restoreSettings with null
 * arguments and itself.
 */
package app.sync;

import com.oblelin.datafleepos.data.local.entity.SettingsEntity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;

public final class SettingsRestoreContinuation extends ContinuationImpl {
    public Object previous;
    public String id;
    public SettingsEntity settings;
    public File file;
    public Object result;
    public int label;
    public final SyncManager owner;

    public SettingsRestoreContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.restoreSettings(null, null, this);
    }
}
