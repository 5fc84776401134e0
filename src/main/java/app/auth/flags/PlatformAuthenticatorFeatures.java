/*
 * Defines shared static Feature constants, each built from a string name and a long number; the class
 * holds only these fields and has no methods.
 */
package app.auth.flags;

import com.google.android.gms.common.Feature;

public abstract class PlatformAuthenticatorFeatures {
    public static final Feature USER_VERIFYING_PLATFORM_AUTHENTICATOR_AVAILABLE_FOR_CREDENTIAL = new Feature("is_user_verifying_platform_authenticator_available_for_credential", 1L);
    public static final Feature USER_VERIFYING_PLATFORM_AUTHENTICATOR_AVAILABLE = new Feature("is_user_verifying_platform_authenticator_available", 1L);
    public static final Feature PRIVILEGED_API_LIST_CREDENTIALS = new Feature("privileged_api_list_credentials", 2L);
    public static final Feature GET_BROWSER_HYBRID_CLIENT_SIGN_PENDING_INTENT = new Feature("get_browser_hybrid_client_sign_pending_intent", 1L);
}
