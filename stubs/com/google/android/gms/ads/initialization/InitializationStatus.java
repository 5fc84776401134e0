/*
 * Stand-in for Google Mobile Ads' start-up result (play-services-ads-api is not served): the ad
 * adapters that started, by name (none here).
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
