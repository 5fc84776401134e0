/*
 * Handles the Uri that comes back to onActivityResult from one of three pickers on the backup
 * screen, with kind choosing which one. Kind 0 exports a backup to the Uri and kind 1 restores
 * from it, both on the view model's scope on the IO dispatcher. Any other kind stores the chosen folder. A null Uri does nothing in
 * every case.
 */
package app.settings.ui;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment;
import com.oblelin.pos.R;

import androidx.activity.result.ActivityResultCallback;

public final class BackupFolderPickerCallback implements ActivityResultCallback<Object> {
    /**
     * Set at construction: 0 and 1 select the two transfer branches, and every other value selects
     * the folder branch.
     */
    public final int kind;
    public final BackupRestoreFragment fragment;

    public BackupFolderPickerCallback(BackupRestoreFragment backupRestoreFragment, int i) {
        this.kind = i;
        this.fragment = backupRestoreFragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int i = this.kind;
        TextView textView = null;
        BackupRestoreFragment backupRestoreFragment = this.fragment;
        Uri uri = (Uri) obj;
        switch (i) {
            case 0:
                if (uri != null) {
                    SettingsViewModel viewModel = backupRestoreFragment.getViewModel();
                    // Only the transfer differs between the two branches: export here, restore in
                    // case 1.
                    kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel), kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new BackupTransferTask(viewModel, uri).exportBackup((kotlin.coroutines.Continuation) continuation));
                    return;
                }
                return;
            case 1:
                if (uri != null) {
                    SettingsViewModel viewModel2 = backupRestoreFragment.getViewModel();
                    kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel2), kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new BackupTransferTask(viewModel2, uri).restoreBackup((kotlin.coroutines.Continuation) continuation));
                    return;
                }
                return;
            default:
                if (uri != null) {
                    Object result;
                    try {
                        // Keep read and write access to the chosen folder across restarts
                        backupRestoreFragment.requireContext().getContentResolver().takePersistableUriPermission(uri, 3);
                        // The preference is written only after takePersistableUriPermission has
                        // returned, so a Uri whose grant threw is never stored under
                        // custom_backup_uri. Mode 0 keeps the preferences file private to the app.
                        backupRestoreFragment.requireContext().getSharedPreferences("oblelin_backup_prefs", 0).edit().putString("custom_backup_uri", uri.toString()).apply();
                        // getView can be null at this point; updateBackupLocationText then
                        // receives null instead of the location TextView.
                        View view = backupRestoreFragment.getView();
                        if (view != null) {
                            textView = (TextView) view.findViewById(R.id.text_backup_location);
                        }
                        backupRestoreFragment.updateBackupLocationText(textView);
                        Toast.makeText(backupRestoreFragment.requireContext(), "Backup folder updated", 0).show();
                        result = kotlin.Unit.INSTANCE;
                    } catch (Throwable th) {
                        result = kotlin.ResultKt.createFailure(th);
                    }
                    if (result instanceof kotlin.Result.Failure) {
                        Toast.makeText(backupRestoreFragment.requireContext(), "Unable to save folder permission", 0).show();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
