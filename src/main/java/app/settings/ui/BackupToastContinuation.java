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

public final class BackupToastContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public Object L$0;
    public final int kind;
    public final BackupRestoreFragment this$0;

    public BackupToastContinuation(BackupRestoreFragment backupRestoreFragment, kotlin.coroutines.Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.this$0 = backupRestoreFragment;
    }

    /**
     * The copy keeps this instance's fragment and kind; only L$0 is new, set from obj.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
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
                BackupToastContinuation backupToastContinuation = (BackupToastContinuation) create((ShowMessage) obj, (kotlin.coroutines.Continuation) obj2);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                backupToastContinuation.invokeSuspend(unit);
                return unit;
            default:
                BackupToastContinuation backupToastContinuation2 = (BackupToastContinuation) create((Intent) obj, (kotlin.coroutines.Continuation) obj2);
                kotlin.Unit unit2 = kotlin.Unit.INSTANCE;
                backupToastContinuation2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                ShowMessage showMessage = (ShowMessage) this.L$0;
                // The cast above already rejects other types, so this branch is reached only when
                // L$0 is null, and it throws a new NoWhenBranchMatchedException instead of showing a toast.
                if (!(showMessage instanceof ShowMessage)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                Toast.makeText(this.this$0.requireContext(), showMessage.getMessage(), 0).show();
                return kotlin.Unit.INSTANCE;
            default:
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                // No catch surrounds startActivity, so an exception from it propagates out through
                // invokeSuspend and invoke.
                this.this$0.startActivity((Intent) this.L$0);
                return kotlin.Unit.INSTANCE;
        }
    }
}
