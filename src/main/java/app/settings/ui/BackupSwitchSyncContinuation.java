/*
 * Coroutine body with two modes, fixed by which constructor is used. Kind 0 applies each
 * SettingsUiState to the auto-backup switch and toasts any pending message. Kind 1 starts the
 * backup screen's collectors in the given kotlinx.coroutines.CoroutineScope. invoke runs create, which copies the captured
 * switch and fragment into a new instance holding the argument in L$0, then calls invokeSuspend on
 * that copy at once.
 */
package app.settings.ui;

import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.oblelin.datafleepos.data.local.entity.SettingsEntity;
import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment;

public final class BackupSwitchSyncContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public Object L$0;
    public final int kind;
    public final SwitchCompat this_collect;
    public final BackupRestoreFragment this$0;

    /**
     * The two constructors differ only in parameter order: switch first gives kind 0 and fragment
     * first gives kind 1, which is how create rebuilds the matching kind.
     */
    public BackupSwitchSyncContinuation(SwitchCompat switchCompat, BackupRestoreFragment backupRestoreFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.this_collect = switchCompat;
        this.this$0 = backupRestoreFragment;
    }

    public BackupSwitchSyncContinuation(BackupRestoreFragment backupRestoreFragment, SwitchCompat switchCompat, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.kind = 1;
        this.this$0 = backupRestoreFragment;
        this.this_collect = switchCompat;
    }

    /**
     * Each call yields a new instance of the same kind, so the L$0 of one run is never shared with
     * another.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (this.kind) {
            case 0:
                BackupSwitchSyncContinuation backupSwitchSyncContinuation = new BackupSwitchSyncContinuation(this.this_collect, this.this$0, continuation);
                backupSwitchSyncContinuation.L$0 = obj;
                return backupSwitchSyncContinuation;
            default:
                BackupSwitchSyncContinuation backupSwitchSyncContinuation2 = new BackupSwitchSyncContinuation(this.this$0, this.this_collect, continuation);
                backupSwitchSyncContinuation2.L$0 = obj;
                return backupSwitchSyncContinuation2;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // A wrong argument type fails on this cast to SettingsUiState, or to kotlinx.coroutines.CoroutineScope in
                // the other branch, with ClassCastException before any UI work.
                BackupSwitchSyncContinuation backupSwitchSyncContinuation = (BackupSwitchSyncContinuation) create((SettingsUiState) obj, (kotlin.coroutines.Continuation) obj2);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                // The value invokeSuspend returns is ignored and unit is returned instead, which
                // matches because both branches return unit without suspending.
                backupSwitchSyncContinuation.invokeSuspend(unit);
                return unit;
            default:
                BackupSwitchSyncContinuation backupSwitchSyncContinuation2 = (BackupSwitchSyncContinuation) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
                kotlin.Unit unit2 = kotlin.Unit.INSTANCE;
                backupSwitchSyncContinuation2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                SettingsUiState settingsUiState = (SettingsUiState) this.L$0;
                SettingsEntity settingsEntity = settingsUiState.getSettings();
                // A null settings leaves the switch as it was, and the message below is still
                // handled.
                if (settingsEntity != null) {
                    this.this_collect.setChecked(settingsEntity.getAutoBackupEnabled());
                }
                String str = settingsUiState.getMessage();
                // Only a non-null message shows a toast and calls resetPrinterState. The switch update
                // above runs whether or not a message is present.
                if (str != null) {
                    Toast.makeText(this.this$0.requireContext(), str, 0).show();
                    this.this$0.getViewModel().resetPrinterState();
                }
                return kotlin.Unit.INSTANCE;
            default:
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                // Start the state, message and event collectors in this scope
                kotlinx.coroutines.BuildersKt.launch((kotlinx.coroutines.CoroutineScope) this.L$0, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> BackupRestoreCollectorKt.backupRestoreCollector(this.this$0, this.this_collect, 0, continuation));
                BackupRestoreFragment backupRestoreFragment = this.this$0;
                // The two observers share the fragment and differ only in their last argument, 0
                // or 1. All three calls use the same L$0 received through create.
                kotlinx.coroutines.BuildersKt.launch((kotlinx.coroutines.CoroutineScope) this.L$0, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new BackupRestoreObserver(0, backupRestoreFragment).run(continuation));
                BackupRestoreFragment backupRestoreFragment2 = this.this$0;
                kotlinx.coroutines.BuildersKt.launch((kotlinx.coroutines.CoroutineScope) this.L$0, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new BackupRestoreObserver(1, backupRestoreFragment2).run(continuation));
                return kotlin.Unit.INSTANCE;
        }
    }
}
