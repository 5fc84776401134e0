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
    public static final Preferences.Key<Boolean> IS_LOGGED_IN = PreferencesKeys.booleanKey("is_logged_in");
    public static final Preferences.Key<String> USER_ID = PreferencesKeys.stringKey("user_id");
    public static final Preferences.Key<String> EMAIL = PreferencesKeys.stringKey("email");
    public static final Preferences.Key<String> SHOP_ID = PreferencesKeys.stringKey("shop_id");
    public static final Preferences.Key<String> SHOP_CODE = PreferencesKeys.stringKey("shop_code");
    public static final Preferences.Key<String> STORE_ENVIRONMENT = PreferencesKeys.stringKey("store_environment");
    public static final Preferences.Key<Boolean> IS_DEMO = PreferencesKeys.booleanKey("is_demo");
    /**
     * SetLongAction passes its longs under this key and EXPLORE_MODE_START_TIME.
     * SyncWatermarkAction builds its per-message keys with the same long-key builder.
     */
    public static final Preferences.Key<Long> LAST_SPLASH_DAY = PreferencesKeys.longKey("last_splash_day");
    public static final Preferences.Key<Boolean> HAS_EXPERIENCED_DEMO = PreferencesKeys.booleanKey("has_experienced_demo");
    public static final Preferences.Key<String> DEVICE_PREFIX = PreferencesKeys.stringKey("device_prefix");
    public static final Preferences.Key<Boolean> HAS_PENDING_PRO_ORDERS = PreferencesKeys.booleanKey("has_pending_pro_orders");

    public static final Preferences.Key<Long> EXPLORE_MODE_START_TIME = PreferencesKeys.longKey("explore_mode_start_time");
    public static final Preferences.Key<Long> FORCED_UPDATE_MIN_VERSION = PreferencesKeys.longKey("forced_update_min_version");
    public static final Preferences.Key<Long> FORCED_UPDATE_LATEST_VERSION = PreferencesKeys.longKey("forced_update_latest_version");
    public static final Preferences.Key<String> FORCED_UPDATE_EMERGENCY_MESSAGE = PreferencesKeys.stringKey("forced_update_emergency_message");
    public static final Preferences.Key<Long> FORCED_UPDATE_ENFORCE_AT = PreferencesKeys.longKey("forced_update_enforce_at");
    public static final Preferences.Key<Long> FORCED_UPDATE_FIRST_READ_AT = PreferencesKeys.longKey("forced_update_first_read_at");
    public static final Preferences.Key<String> UPDATE_PROMPT_LAST_DISMISSED_DATE = PreferencesKeys.stringKey("update_prompt_last_dismissed_date");
}
