/*
 * Build constants that an Android Gradle build would generate for the app package. The Maven build
 * has no such step, so they are written here. STRIPE_PRO_PRICE_ID lists, comma-separated, the Play
 * product ids of the paid plans that the app's code names.
 */
package com.oblelin.pos;

public final class BuildConfig {
    public static final String STRIPE_PRO_PRICE_ID =
            "sub_cloud_sync_pro_monthly,sub_cloud_sync_pro_yearly,cloud_1year,cloud_2year,local_lifetime,inapp_local_pro_lifetime";
}
