/*
 * Shared key constants, each built once during class initialization from a fixed name through one
 * of three DataStore key builders. booleanKey builds the is_ and has_ flags. stringKey builds the
 * IDs, email, codes and text entries, including the update-prompt dismissal date. longKey builds
 * the day, time and version entries. Actions in this package pass these constants directly,
 * so changing a name or a builder changes the key that every user of that constant sees.
 */
package app.license;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

public abstract class PreferenceKeys {
    public static final Preferences.Key<Boolean> isLoggedIn = PreferencesKeys.booleanKey("is_logged_in");
    public static final Preferences.Key<String> userId = PreferencesKeys.stringKey("user_id");
    public static final Preferences.Key<String> email = PreferencesKeys.stringKey("email");
    public static final Preferences.Key<String> shopId = PreferencesKeys.stringKey("shop_id");
    public static final Preferences.Key<String> shopCode = PreferencesKeys.stringKey("shop_code");
    public static final Preferences.Key<String> storeEnvironment = PreferencesKeys.stringKey("store_environment");
    public static final Preferences.Key<Boolean> isDemo = PreferencesKeys.booleanKey("is_demo");
    /**
     * SetLongAction passes its longs under this key and exploreModeStartTime.
     * SyncWatermarkAction builds its per-message keys with the same long-key builder.
     */
    public static final Preferences.Key<Long> lastSplashDay = PreferencesKeys.longKey("last_splash_day");
    public static final Preferences.Key<Boolean> hasExperiencedDemo = PreferencesKeys.booleanKey("has_experienced_demo");
    public static final Preferences.Key<String> devicePrefix = PreferencesKeys.stringKey("device_prefix");
    public static final Preferences.Key<Boolean> hasPendingProOrders = PreferencesKeys.booleanKey("has_pending_pro_orders");

    public static final Preferences.Key<Long> exploreModeStartTime = PreferencesKeys.longKey("explore_mode_start_time");
    public static final Preferences.Key<Long> forcedUpdateMinVersion = PreferencesKeys.longKey("forced_update_min_version");
    public static final Preferences.Key<Long> forcedUpdateLatestVersion = PreferencesKeys.longKey("forced_update_latest_version");
    public static final Preferences.Key<String> forcedUpdateEmergencyMessage = PreferencesKeys.stringKey("forced_update_emergency_message");
    public static final Preferences.Key<Long> forcedUpdateEnforceAt = PreferencesKeys.longKey("forced_update_enforce_at");
    public static final Preferences.Key<Long> forcedUpdateFirstReadAt = PreferencesKeys.longKey("forced_update_first_read_at");
    public static final Preferences.Key<String> updatePromptLastDismissedDate = PreferencesKeys.stringKey("update_prompt_last_dismissed_date");
}
