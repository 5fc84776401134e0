/*
 * Coroutine body with two modes, fixed by which constructor is used. Kind 0 applies each
 * SettingsUiState to the auto-backup switch and toasts any pending message. Kind 1 starts the
 * backup screen's collectors in the given ze.b0_2. invoke runs create, which copies the captured
 * switch and fragment into a new instance holding the argument in L$0, then calls invokeSuspend on
 * that copy at once.
 */
package app.settings.ui;

import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.oblelin.datafleepos.data.local.entity.SettingsEntity;
import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment;

public final class BackupSwitchSyncContinuation extends fe.i_2 implements ne.p_2 {
    public Object L$0;
    public final int kind;
    public final SwitchCompat this_collect;
    public final BackupRestoreFragment this$0;

    /**
     * The two constructors differ only in parameter order: switch first gives kind 0 and fragment
     * first gives kind 1, which is how create rebuilds the matching kind.
     */
    public BackupSwitchSyncContinuation(SwitchCompat switchCompat, BackupRestoreFragment backupRestoreFragment, de.c_2 continuation) {
        super(2, continuation);
        this.kind = 0;
        this.this_collect = switchCompat;
        this.this$0 = backupRestoreFragment;
    }

    public BackupSwitchSyncContinuation(BackupRestoreFragment backupRestoreFragment, SwitchCompat switchCompat, de.c_2 continuation) {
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
    public final de.c_2 create(Object obj, de.c_2 continuation) {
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
                // A wrong argument type fails on this cast to SettingsUiState, or to ze.b0_2 in
                // the other branch, with ClassCastException before any UI work.
                BackupSwitchSyncContinuation backupSwitchSyncContinuation = (BackupSwitchSyncContinuation) create((SettingsUiState) obj, (de.c_2) obj2);
                zd.x_2 unit = zd.x_2.a;
                // The value invokeSuspend returns is ignored and unit is returned instead, which
                // matches because both branches return unit without suspending.
                backupSwitchSyncContinuation.invokeSuspend(unit);
                return unit;
            default:
                BackupSwitchSyncContinuation backupSwitchSyncContinuation2 = (BackupSwitchSyncContinuation) create((ze.b0_2) obj, (de.c_2) obj2);
                zd.x_2 unit2 = zd.x_2.a;
                backupSwitchSyncContinuation2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                ee.a_2 coroutineSingletons = ee.a_2.COROUTINE_SUSPENDED;
                sb.b_2.t(obj);
                SettingsUiState settingsUiState = (SettingsUiState) this.L$0;
                SettingsEntity settingsEntity = settingsUiState.settings;
                // A null settings leaves the switch as it was, and the message below is still
                // handled.
                if (settingsEntity != null) {
                    this.this_collect.setChecked(settingsEntity.autoBackupEnabled);
                }
                String str = settingsUiState.message;
                // Only a non-null message shows a toast and calls clearMessage. The switch update
                // above runs whether or not a message is present.
                if (str != null) {
                    Toast.makeText(this.this$0.requireContext(), str, 0).show();
                    this.this$0.getViewModel().clearMessage();
                }
                return zd.x_2.a;
            default:
                ee.a_2 coroutineSingletons2 = ee.a_2.COROUTINE_SUSPENDED;
                sb.b_2.t(obj);
                // Start the state, message and event collectors in this scope
                ze.d0_2.v((ze.b0_2) this.L$0, null, null, new BackupRestoreCollector(this.this$0, this.this_collect, null, 0), 3);
                BackupRestoreFragment backupRestoreFragment = this.this$0;
                // The two observers share the fragment and differ only in their last argument, 0
                // or 1. All three calls use the same L$0 received through create.
                ze.d0_2.v((ze.b0_2) this.L$0, null, null, new BackupRestoreObserver(backupRestoreFragment, null, 0), 3);
                BackupRestoreFragment backupRestoreFragment2 = this.this$0;
                ze.d0_2.v((ze.b0_2) this.L$0, null, null, new BackupRestoreObserver(backupRestoreFragment2, null, 1), 3);
                return zd.x_2.a;
        }
    }
}
