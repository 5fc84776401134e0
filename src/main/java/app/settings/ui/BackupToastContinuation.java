/*
 * Two small coroutine bodies for the backup screen, selected by kind. Kind 0 receives a
 * ShowMessage and shows its text as a short toast. Kind 1 receives an Intent and starts it from
 * the fragment. invoke builds a fresh copy through create, which stores the argument in L$0, and
 * then runs invokeSuspend on it.
 */
package app.settings.ui;

import android.content.Intent;
import android.widget.Toast;

import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment;

public final class BackupToastContinuation extends fe.i_2 implements ne.p_2 {
    public Object L$0;
    public final int kind;
    public final BackupRestoreFragment this$0;

    public BackupToastContinuation(BackupRestoreFragment backupRestoreFragment, de.c_2 continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.this$0 = backupRestoreFragment;
    }

    /**
     * The copy keeps this instance's fragment and kind; only L$0 is new, set from obj.
     */
    @Override
    public final de.c_2 create(Object obj, de.c_2 continuation) {
        switch (this.kind) {
            case 0:
                BackupToastContinuation backupToastContinuation = new BackupToastContinuation(this.this$0, continuation, 0);
                backupToastContinuation.L$0 = obj;
                return backupToastContinuation;
            default:
                BackupToastContinuation backupToastContinuation2 = new BackupToastContinuation(this.this$0, continuation, 1);
                backupToastContinuation2.L$0 = obj;
                return backupToastContinuation2;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Passing anything other than a ShowMessage for kind 0, or an Intent for kind 1,
                // fails here with ClassCastException.
                BackupToastContinuation backupToastContinuation = (BackupToastContinuation) create((ShowMessage) obj, (de.c_2) obj2);
                zd.x_2 unit = zd.x_2.a;
                backupToastContinuation.invokeSuspend(unit);
                return unit;
            default:
                BackupToastContinuation backupToastContinuation2 = (BackupToastContinuation) create((Intent) obj, (de.c_2) obj2);
                zd.x_2 unit2 = zd.x_2.a;
                backupToastContinuation2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                ee.a_2 coroutineSingletons = ee.a_2.COROUTINE_SUSPENDED;
                sb.b_2.t(obj);
                ShowMessage showMessage = (ShowMessage) this.L$0;
                // The cast above already rejects other types, so this branch is reached only when
                // L$0 is null, and it throws a new a3.c_2 instead of showing a toast.
                if (!(showMessage instanceof ShowMessage)) {
                    throw new a3.c_2(0);
                }
                Toast.makeText(this.this$0.requireContext(), showMessage.message, 0).show();
                return zd.x_2.a;
            default:
                ee.a_2 coroutineSingletons2 = ee.a_2.COROUTINE_SUSPENDED;
                sb.b_2.t(obj);
                // No catch surrounds startActivity, so an exception from it propagates out through
                // invokeSuspend and invoke.
                this.this$0.startActivity((Intent) this.L$0);
                return zd.x_2.a;
        }
    }
}
