/*
 * Hilt entry point installed in the singleton component, through which BackupWorker, which
 * WorkManager builds without injection, reaches the backup manager.
 */
package app.backup;

import app.repository.BackupManager;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
public interface BackupEntryPoint
{
    BackupManager backupManager();
}
