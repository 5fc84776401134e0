/*
 * Shared key constants, each built once during class initialization from a fixed name through one
 * of three AppHelpers builders. keyForTitle builds the is_ and has_ flags. keyForName builds the
 * IDs, email, codes and text entries, including the update-prompt dismissal date. keyForValue
 * builds the day, time and version entries. Actions in this package pass these constants directly,
 * so changing a name or a builder changes the key that every user of that constant sees.
 */
package app.license;

import app.helpers.AppHelpers;

public abstract class PreferenceKeys {
    public static final f1.e_2 IS_LOGGED_IN = AppHelpers.keyForTitle("is_logged_in");
    public static final f1.e_2 USER_ID = AppHelpers.keyForName("user_id");
    public static final f1.e_2 EMAIL = AppHelpers.keyForName("email");
    public static final f1.e_2 SHOP_ID = AppHelpers.keyForName("shop_id");
    public static final f1.e_2 SHOP_CODE = AppHelpers.keyForName("shop_code");
    public static final f1.e_2 STORE_ENVIRONMENT = AppHelpers.keyForName("store_environment");
    public static final f1.e_2 IS_DEMO = AppHelpers.keyForTitle("is_demo");
    /**
     * SetLongAction passes its longs under this key and EXPLORE_MODE_START_TIME.
     * SyncWatermarkAction builds its per-message keys with the same keyForValue builder.
     */
    public static final f1.e_2 LAST_SPLASH_DAY = AppHelpers.keyForValue("last_splash_day");
    public static final f1.e_2 HAS_EXPERIENCED_DEMO = AppHelpers.keyForTitle("has_experienced_demo");
    public static final f1.e_2 DEVICE_PREFIX = AppHelpers.keyForName("device_prefix");
    public static final f1.e_2 HAS_PENDING_PRO_ORDERS = AppHelpers.keyForTitle("has_pending_pro_orders");

    public static final f1.e_2 EXPLORE_MODE_START_TIME = AppHelpers.keyForValue("explore_mode_start_time");
    public static final f1.e_2 FORCED_UPDATE_MIN_VERSION = AppHelpers.keyForValue("forced_update_min_version");
    public static final f1.e_2 FORCED_UPDATE_LATEST_VERSION = AppHelpers.keyForValue("forced_update_latest_version");
    public static final f1.e_2 FORCED_UPDATE_EMERGENCY_MESSAGE = AppHelpers.keyForName("forced_update_emergency_message");
    public static final f1.e_2 FORCED_UPDATE_ENFORCE_AT = AppHelpers.keyForValue("forced_update_enforce_at");
    public static final f1.e_2 FORCED_UPDATE_FIRST_READ_AT = AppHelpers.keyForValue("forced_update_first_read_at");
    public static final f1.e_2 UPDATE_PROMPT_LAST_DISMISSED_DATE = AppHelpers.keyForName("update_prompt_last_dismissed_date");
}
