/*
 * Routes clicks on the backup screen's buttons by kind. Kind 0 goes back. Kinds 1 and 2 and the
 * default go to the fragment's folder, backup-zip and restore launchers. Kind 3 has the view model
 * check the printer again.
 */
package app.settings.ui;

import android.view.View;

import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment;

public final class BackupRestoreClickListener implements View.OnClickListener {
    public final int kind;
    public final BackupRestoreFragment fragment;

    public BackupRestoreClickListener(BackupRestoreFragment backupRestoreFragment, int i) {
        this.kind = i;
        this.fragment = backupRestoreFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        BackupRestoreFragment backupRestoreFragment = this.fragment;
        switch (i) {
            case 0:
                app.navigation.NavigationHelper.findNavController(backupRestoreFragment).popBackStack();
                return;
            case 1:
                // The folder launcher gets a null input, so no starting folder is passed from
                // here.
                backupRestoreFragment.getFolderPickerLauncher().launch(null);
                return;
            case 2:
                // A fixed .zip file name is the launcher input, so every click passes the same
                // name.
                backupRestoreFragment.getBackupZipLauncher().launch("kestrel-pos-backup.zip");
                return;
            case 3:
                SettingsViewModel viewModel = backupRestoreFragment.getViewModel();
                viewModel.refreshPrinterStatus();
                return;
            default:
                // Any kind above 3 lands here, handing the restore launcher a one-element array
                // holding the application/zip MIME type.
                backupRestoreFragment.getRestoreFileLauncher().launch(new String[]{"application/zip"});
                return;
        }
    }
}
