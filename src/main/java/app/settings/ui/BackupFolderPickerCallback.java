/*
 * Handles the Uri that comes back to onActivityResult from one of three pickers on the backup
 * screen, with kind choosing which one. Kinds 0 and 1 build a
 * SettingsViewModel$backupTransferTask$1 for the Uri and pass it to d0_2.v together with the view
 * model's scope from w0_2.f. Any other kind stores the chosen folder. A null Uri does nothing in
 * every case.
 */
package app.settings.ui;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment;
import com.oblelin.pos.R;

import f.b_2;

public final class BackupFolderPickerCallback implements b_2 {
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
                    w1.a_2 scope = androidx.lifecycle.w0_2.f(viewModel);
                    gf.e_2 dispatcher = ze.n0_2.a;
                    // The last constructor argument, 0 here and 2 in case 1, is the only thing
                    // that differs between the two transfer branches.
                    SettingsViewModel$backupTransferTask$1 task = new SettingsViewModel$backupTransferTask$1(viewModel, uri, null, 0);
                    ze.d0_2.v(scope, gf.d_2.c, null, task, 2);
                    return;
                }
                return;
            case 1:
                if (uri != null) {
                    SettingsViewModel viewModel2 = backupRestoreFragment.getViewModel();
                    w1.a_2 scope2 = androidx.lifecycle.w0_2.f(viewModel2);
                    gf.e_2 dispatcher2 = ze.n0_2.a;
                    SettingsViewModel$backupTransferTask$1 task2 = new SettingsViewModel$backupTransferTask$1(viewModel2, uri, null, 2);
                    ze.d0_2.v(scope2, gf.d_2.c, null, task2, 2);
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
                        result = zd.x_2.a;
                    } catch (Throwable th) {
                        result = sb.b_2.i(th);
                    }
                    if (zd.k.a(result) != null) {
                        Toast.makeText(backupRestoreFragment.requireContext(), "Unable to save folder permission", 0).show();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
