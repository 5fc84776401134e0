/*
 * Drives the backup settings screen: manual export to a zip the user names, sharing a backup,
 * restoring from a picked file, and automatic backups either to a chosen folder or to app storage.
 * The handlers share state through the SharedPreferences file "oblelin_backup_prefs":
 * "custom_backup_uri" holds the chosen folder and "auto_backup_enabled" holds the switch setting.
 * Each handler that schedules work cancels the unique work "oblelin_autobackup" first. It then
 * enqueues a one-time BackupWorker under that name with REPLACE and a 10-second delay, passing
 * the folder as "backup_uri" when one is stored. The switch is also driven from
 * viewModel.isAutoBackupEnabled while the view exists.
 */
package com.oblelin.datafleepos.ui.settings

import app.activitytasks.HiltFragment
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import androidx.documentfile.provider.DocumentFile

import app.settings.ui.BackupRestoreObserver
import app.settings.ui.SettingsViewModel

import com.oblelin.pos.R
import com.google.android.material.appbar.MaterialToolbar

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint
class BackupRestoreFragment : HiltFragment(R.layout.fragment_backup_restore) {

    val viewModel: SettingsViewModel by viewModels()

    /**
     * Registered as a field so it exists before the fragment starts, which the Activity Result API
     * needs. The file name passed to launch is only the suggested title in the system save dialog.
     * A null URI means the user cancelled, and then nothing happens.
     */
    val backupZipLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) {
            // The ViewModel writes the backup to the chosen URI and calls back with a flag and an
            // optional message. When it fails without a message, a generic text is shown instead.
            viewModel.exportBackupToUri(uri) { success, error ->
                if (success) {
                    Toast.makeText(context, "Backup file saved successfully!", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, error ?: "Export failed.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Launched with null, so the folder picker opens without a suggested starting location.
     */
    val folderPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // Taking a persistable read/write grant keeps access to the folder after the app
            // restarts, so the worker can write there later. The URI is stored only after this
            // call.
            val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            requireContext().contentResolver.takePersistableUriPermission(uri, takeFlags)

            // Stores the folder and turns auto backup on in one apply(). updateBackupLocationText
            // and the switch and Save handlers read these same keys.
            val prefs = requireContext().getSharedPreferences("oblelin_backup_prefs", android.content.Context.MODE_PRIVATE)
            prefs.edit()
                .putString("custom_backup_uri", uri.toString())
                .putBoolean("auto_backup_enabled", true)
                .apply()

            // If the result arrives while the fragment has no view, only the on-screen refresh is
            // skipped. The preferences and the rescheduling below still run.
            view?.let {
                it.findViewById<SwitchCompat>(R.id.switch_auto_backup_enabled).isChecked = true
                it.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_choose_folder).text = getString(R.string.settings_backup_update_custom)
                
                // Update backup location hint if user picks custom location
                updateBackupLocationText(it.findViewById(R.id.text_backup_location))
            }

            Toast.makeText(context, "Backup location successfully set!", Toast.LENGTH_SHORT).show()
            
            // Cancel any running WorkManager task instances and reschedule with the new URI immediately
            val workManager = androidx.work.WorkManager.getInstance(requireContext())
            // Cancelling first and enqueuing with REPLACE leaves at most one pending backup under
            // this name. The new folder then takes effect on the next run.
            workManager.cancelUniqueWork("oblelin_autobackup")
            
            // The worker gets the folder as a string under "backup_uri".
            val inputData = androidx.work.workDataOf("backup_uri" to uri.toString())
            val workRequest = androidx.work.OneTimeWorkRequestBuilder<com.oblelin.datafleepos.backup.BackupWorker>()
                .setInputData(inputData)
                .setInitialDelay(10, java.util.concurrent.TimeUnit.SECONDS)
                .build()
            workManager.enqueueUniqueWork(
                "oblelin_autobackup",
                androidx.work.ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }
    }

    /**
     * The chosen document goes to the ViewModel for restore. On failure the error text is shown,
     * or a generic one when it is null.
     */
    val restoreFileLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            viewModel.restoreBackupFromUri(uri) { success, error ->
                if (success) {
                    Toast.makeText(context, "Data restored successfully! Restarting App...", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, error ?: "Restore failed.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Shows where automatic backups go. A missing or blank stored URI shows app storage, and the
     * reset button's empty string counts as blank here. Otherwise the display name of the chosen
     * folder is looked up, with a fallback label when the query gives null.
     */
    fun updateBackupLocationText(textView: android.widget.TextView?) {
        if (textView == null) return
        val prefs = requireContext().getSharedPreferences("oblelin_backup_prefs", android.content.Context.MODE_PRIVATE)
        val uriString = prefs.getString("custom_backup_uri", null)
        if (uriString.isNullOrBlank()) {
            textView.text = "App Storage (Internal Documents)"
        } else {
            val context = requireContext()
            val uri = Uri.parse(uriString)
            val treeDocumentId = DocumentsContract.getTreeDocumentId(uri)
            // Builds a document URI inside the granted tree. It uses the URI's own document ID
            // when it is already a document URI, otherwise the tree root ID, so the name query
            // targets the picked folder.
            val treeUri = DocumentsContract.buildDocumentUriUsingTree(uri, if (DocumentsContract.isDocumentUri(context, uri)) DocumentsContract.getDocumentId(uri) else treeDocumentId)

            val resolvedName = DocumentFile.fromSingleUri(context, treeUri)?.name

            textView.text = if (resolvedName != null) {
                "Folder: $resolvedName"
            } else {
                "Custom Folder Selected"
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar's navigation icon behaves like the system back action.
        view.findViewById<MaterialToolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                @Suppress("DEPRECATION")
                requireActivity().onBackPressed()
            }

        val enableCheckbox = view.findViewById<SwitchCompat>(R.id.switch_auto_backup_enabled)
        var syncingFromViewModel = false
        
        // Turning the switch on with no stored folder opens the picker, and the picker result
        // stores the folder and schedules. With a folder already stored, it reschedules straight
        // away here.
        enableCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (syncingFromViewModel) return@setOnCheckedChangeListener
            if (isChecked) {
                val prefs = requireContext().getSharedPreferences("oblelin_backup_prefs", android.content.Context.MODE_PRIVATE)
                val savedUri = prefs.getString("custom_backup_uri", null)
                if (savedUri.isNullOrEmpty()) {
                    folderPickerLauncher.launch(null)
                } else {
                    // Directly schedule with existing folder selection
                    prefs.edit().putBoolean("auto_backup_enabled", true).apply()
                    updateBackupLocationText(requireView().findViewById(R.id.text_backup_location))
                    // This label is a literal string, while the picker result and the "off" branch
                    // use string resources.
                    requireView().findViewById<com.google.android.material.button.MaterialButton>(R.id.button_choose_folder).text = "Update Backup Folder"
                    Toast.makeText(context, "Auto-backups enabled at selected folder.", Toast.LENGTH_SHORT).show()
                    
                    val workManager = androidx.work.WorkManager.getInstance(requireContext())
                    workManager.cancelUniqueWork("oblelin_autobackup")
                    
                    val inputData = androidx.work.workDataOf("backup_uri" to savedUri)
                    val workRequest = androidx.work.OneTimeWorkRequestBuilder<com.oblelin.datafleepos.backup.BackupWorker>()
                        .setInputData(inputData)
                        .setInitialDelay(10, java.util.concurrent.TimeUnit.SECONDS)
                        .build()
                    workManager.enqueueUniqueWork(
                        "oblelin_autobackup",
                        androidx.work.ExistingWorkPolicy.REPLACE,
                        workRequest
                    )
                }
            } else {
                // Turning off writes false and cancels pending work. It keeps the stored folder,
                // so turning on again reuses it without reopening the picker.
                val prefs = requireContext().getSharedPreferences("oblelin_backup_prefs", android.content.Context.MODE_PRIVATE)
                prefs.edit().putBoolean("auto_backup_enabled", false).apply()
                // Cancel work
                androidx.work.WorkManager.getInstance(requireContext()).cancelUniqueWork("oblelin_autobackup")
                
                requireView().findViewById<com.google.android.material.button.MaterialButton>(R.id.button_choose_folder).text = getString(R.string.settings_backup_choose_folder)
                Toast.makeText(context, "Auto-backups disabled.", Toast.LENGTH_SHORT).show()
                
                updateBackupLocationText(requireView().findViewById(R.id.text_backup_location))
            }
        }

        val btnChooseFolder = view.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_choose_folder)
        val btnResetFolder = view.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_reset_folder)
        val textLocation = view.findViewById<android.widget.TextView>(R.id.text_backup_location)

        // Fills in the location text once, when the view is created.
        updateBackupLocationText(textLocation)
        
        btnChooseFolder.setOnClickListener {
            folderPickerLauncher.launch(null)
        }

        // Writes an empty string rather than removing the key. The isNullOrBlank and isNullOrEmpty
        // checks treat it as no folder. The auto-backup flag and any pending work are left as they
        // are.
        btnResetFolder.setOnClickListener {
            val prefs = requireContext().getSharedPreferences("oblelin_backup_prefs", android.content.Context.MODE_PRIVATE)
            prefs.edit().putString("custom_backup_uri", "").apply()
            updateBackupLocationText(textLocation)
            Toast.makeText(context, "Reverted back to secure internal database path.", Toast.LENGTH_SHORT).show()
        }

        val btnExport = view.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_export_data)
        val btnShareBackup = view.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_share_backup)
        val btnRestore = view.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_restore_data)

        btnExport.setOnClickListener {
            // The yyyyMMdd_HHmmss pattern gives an 8-digit date, an underscore and a 6-digit time.
            // Locale.US keeps the digits ASCII whatever the device language is.
            val timestamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(java.util.Date())
            val fileName = "store_backup_$timestamp.zip"
            backupZipLauncher.launch(fileName)
        }

        btnShareBackup.setOnClickListener {
            // Only an error is reported here. The boolean result is ignored.
            viewModel.exportAndShareBackup(requireContext()) { _, error ->
                if (error != null) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                }
            }
        }

        btnRestore.setOnClickListener {
            restoreFileLauncher.launch(arrayOf("application/zip", "application/octet-stream", "*/*"))
        }

        // Tied to the view lifecycle, so collection stops when the view is destroyed and restarts
        // with the next view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.isAutoBackupEnabled.collectLatest { isEnabled ->
                if (enableCheckbox.isChecked != isEnabled) {
                    syncingFromViewModel = true
                    enableCheckbox.isChecked = isEnabled
                    syncingFromViewModel = false
                }
            }
        }

        // The view model hands a shared backup's chooser out through toastEvents; this collector
        // starts it (the screen's other events it handles itself).
        viewLifecycleOwner.lifecycleScope.launch { BackupRestoreObserver(1, this@BackupRestoreFragment).run() }

        val btnSave = view.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_save)
        // Save follows the switch as it currently is. On, it cancels and re-enqueues the worker.
        // Off, it only cancels, without writing "auto_backup_enabled".
        btnSave.setOnClickListener {
            val isEnabled = enableCheckbox.isChecked
            if (isEnabled) {
                val prefs = requireContext().getSharedPreferences("oblelin_backup_prefs", android.content.Context.MODE_PRIVATE)
                val savedUri = prefs.getString("custom_backup_uri", null)
                
                val workManager = androidx.work.WorkManager.getInstance(requireContext())
                workManager.cancelUniqueWork("oblelin_autobackup")
                
                // With no stored folder, the request carries no input data, so the worker gets no
                // "backup_uri". The other branch passes the stored folder exactly as the switch
                // and picker handlers do.
                if (savedUri.isNullOrEmpty()) {
                    val workRequest = androidx.work.OneTimeWorkRequestBuilder<com.oblelin.datafleepos.backup.BackupWorker>()
                        .setInitialDelay(10, java.util.concurrent.TimeUnit.SECONDS)
                        .build()
                    workManager.enqueueUniqueWork(
                        "oblelin_autobackup",
                        androidx.work.ExistingWorkPolicy.REPLACE,
                        workRequest
                    )
                } else {
                    val inputData = androidx.work.workDataOf("backup_uri" to savedUri)
                    val workRequest = androidx.work.OneTimeWorkRequestBuilder<com.oblelin.datafleepos.backup.BackupWorker>()
                        .setInputData(inputData)
                        .setInitialDelay(10, java.util.concurrent.TimeUnit.SECONDS)
                        .build()
                    workManager.enqueueUniqueWork(
                        "oblelin_autobackup",
                        androidx.work.ExistingWorkPolicy.REPLACE,
                        workRequest
                    )
                }
                // The work is only enqueued at this point, with a 10-second delay.
                Toast.makeText(context, "Backup setup changes saved. Backup executed.", Toast.LENGTH_SHORT).show()
            } else {
                androidx.work.WorkManager.getInstance(requireContext()).cancelUniqueWork("oblelin_autobackup")
                Toast.makeText(context, "Backup setup disabled.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
