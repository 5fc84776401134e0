/*
 * Defines shared static d_2 constants, each built from a string name and a long number; the class
 * holds only these fields and has no methods.
 */
package app.auth.flags;

import f9.d_2;

public abstract class PlatformAuthenticatorFeatures {
    public static final d_2 USER_VERIFYING_PLATFORM_AUTHENTICATOR_AVAILABLE_FOR_CREDENTIAL = new d_2("is_user_verifying_platform_authenticator_available_for_credential", 1L);
    public static final d_2 USER_VERIFYING_PLATFORM_AUTHENTICATOR_AVAILABLE = new d_2("is_user_verifying_platform_authenticator_available", 1L);
    public static final d_2 PRIVILEGED_API_LIST_CREDENTIALS = new d_2("privileged_api_list_credentials", 2L);
    public static final d_2 GET_BROWSER_HYBRID_CLIENT_SIGN_PENDING_INTENT = new d_2("get_browser_hybrid_client_sign_pending_intent", 1L);
}
