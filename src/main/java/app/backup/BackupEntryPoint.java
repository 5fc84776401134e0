/*
 * Hilt entry point installed in the singleton component; it declares no accessor methods.
 */
package app.backup;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
public interface BackupEntryPoint
{
}
