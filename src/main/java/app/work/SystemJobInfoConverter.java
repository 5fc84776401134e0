/*
 * Stores the Clock (config), the isRequired flag and a ComponentName that names SystemJobService in
 * the application's package, resolved once at construction; TAG is the logger tag built with
 * WorkManager's prefix.
 */
package app.work;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.Logger;
import androidx.work.impl.background.systemjob.SystemJobService;

import androidx.work.Clock;

public final class SystemJobInfoConverter {
    public static final String TAG = Logger.tagWithPrefix("SystemJobInfoConverter");
    public final Clock config;
    public final ComponentName component;
    public final boolean isRequired;

    public SystemJobInfoConverter(Context context, Clock config, boolean isRequired) {
        this.config = config;
        Context applicationContext = context.getApplicationContext();
        this.component = new ComponentName(applicationContext, SystemJobService.class);
        this.isRequired = isRequired;
    }
}
