/*
 * Dialog button handler for the in-app update manager. Variant 0 starts the update flow with the
 * activity. Any other variant calls completeUpdate on the manager's appUpdateManager.
 */
package app.activitytasks;

import android.content.DialogInterface;

import com.oblelin.datafleepos.MainActivity;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity mainActivity, int i) {
        this.variant = i;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index is ignored, so only the variant chosen at construction decides
        // the action.
        switch (this.variant) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.inAppUpdateManager.startUpdate(mainActivity);
                break;
            default:
                this.activity.inAppUpdateManager.getAppUpdateManager().completeUpdate();
                break;
        }
    }
}
