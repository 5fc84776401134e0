/*
 * When a dialog is cancelled, hands a SaveSessionKeyCoroutine carrying the stored string to
 * ze.d0_2.v, together with the activity's lifecycle scope.
 */
package app.activitytasks;

import android.content.DialogInterface;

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
        ze.d0_2.v(LifecycleOwnerKt.getLifecycleScope(mainActivity), null, null,
                new SaveSessionKeyCoroutine(mainActivity, this.value, null, 1), 3);
    }
}
