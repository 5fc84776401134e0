/*
 * Routes clicks on the backup screen's buttons by kind. Kind 0 calls e on c_2.A of the fragment.
 * Kinds 1 and 2 and the default go to the fragment's restore, backup-zip and folder launchers.
 * Kind 3 hands a SettingsViewModel$checkPrinterIfNotEnabled$1 task to d0_2.v with the view model's
 * scope.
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
                q9.c_2.A(backupRestoreFragment).e();
                return;
            case 1:
                // The restore launcher gets a null input, so no file name or type is passed from
                // here.
                backupRestoreFragment.restoreFileLauncher.a(null);
                return;
            case 2:
                // A fixed .zip file name is the launcher input, so every click passes the same
                // name.
                backupRestoreFragment.backupZipLauncher.a("kestrel-pos-backup.zip");
                return;
            case 3:
                SettingsViewModel viewModel = backupRestoreFragment.getViewModel();
                w1.a_2 scope = androidx.lifecycle.w0_2.f(viewModel);
                gf.e_2 dispatcher = ze.n0_2.a;
                SettingsViewModel$checkPrinterIfNotEnabled$1 task = new SettingsViewModel$checkPrinterIfNotEnabled$1(viewModel, null, 0);
                ze.d0_2.v(scope, gf.d_2.c, null, task, 2);
                return;
            default:
                // Any kind above 3 lands here, handing the folder launcher a one-element array
                // holding the application/zip MIME type.
                backupRestoreFragment.folderPickerLauncher.a(new String[]{"application/zip"});
                return;
        }
    }
}
