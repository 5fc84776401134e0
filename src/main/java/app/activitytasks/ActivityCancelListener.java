/*
 * When a dialog is cancelled, launches saveSessionKey with the stored string in the activity's
 * lifecycle scope.
 */
package app.activitytasks;

import android.content.DialogInterface;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import androidx.lifecycle.LifecycleOwnerKt;

import com.oblelin.datafleepos.MainActivity;

public final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public final String value;

    public ActivityCancelListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.value = str;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        // The scope comes from LifecycleOwnerKt, so the work belongs to the activity's lifecycle,
        // not to the dialog.
        String sessionKey = this.value;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> SaveSessionKeyCoroutineKt.saveSessionKey(mainActivity, sessionKey, continuation));
    }
}
