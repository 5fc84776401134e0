/*
 * Runs one of three shop-account actions chosen by kind, all through services held by
 * AuthRepository. Kind 0 updates the telemetry timestamp and then touches the merchant. Kind 1
 * posts a device event, logs any failure, and returns that call's Result. Every other kind returns
 * Unit.
 */
package app.repository

import app.model.ShopInfo

public class LogoutFcmUnregisterJob(
    private final val kind: Int,
    private final val authRepository: AuthRepository,
    private final val account: ShopInfo
) {

    public suspend operator fun invoke(): Any {
        when (kind) {
            0 -> {
                authRepository.merchantTelemetryRemoteDataSource.updateTelemetryTimestamp(account.shopId)
                authRepository.merchantRegistryRemoteDataSource.touchMerchant(account.shopId)
            }

            // The unregister call reports failure through its Result, which is handed back as is
            1 -> return authRepository.deviceTokenManager.postDeviceEvent(account.shopId).onFailure { error ->
                authRepository.logger.logInfo(
                    "AuthRepository",
                    "Unable to unregister FCM device during logout: ${error.message}"
                )
            }

            else -> {
                // Same two calls as kind 0, but in the reverse order: the merchant is touched
                // before telemetry is updated.
                authRepository.merchantRegistryRemoteDataSource.touchMerchant(account.shopId)
                authRepository.merchantTelemetryRemoteDataSource.updateTelemetryTimestamp(account.shopId)
            }
        }
        return Unit
    }
}
