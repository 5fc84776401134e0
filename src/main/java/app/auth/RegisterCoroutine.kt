/*
 * Registers a merchant and turns the result into screen state, and separately stores a device's
 * messaging token in Firestore under its shop. Registration sets loading, awaits the repository,
 * then replaces the whole state with a success message, a conflict dialog for duplicate cases, or
 * a plain error. Device registration skips blank input and repeats of the last stored
 * registration, merges the device document, then remembers what it wrote.
 */
package app.auth

import android.os.Build
import app.messaging.fcm.DeviceIdentifier
import app.repository.ImportException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

suspend fun RegisterViewModel.runMerchantRegistration(
    email: String,
    password: String,
    storeName: String,
    ownerName: String,
    phone: String,
    pin: String,
    confirmPin: String
) {
    // Copying keeps the other fields while the request runs; clearing errorMessage hides any
    // earlier failure.
    _state.value = _state.value.copy(loading = true, errorMessage = null)
    // Every outcome below builds a fresh RegisterUiState instead of a copy, so loading returns to
    // false and fields such as emailCheckPassed reset to their defaults.
    authRepository.registerMerchant(email, password, storeName, ownerName, phone, pin, confirmPin)
        .fold(
            onSuccess = {
                _state.value = RegisterUiState(
                    verificationComplete = true,
                    successMessage = "Registration successful. A 6-digit verification code has been sent to your email. Please sign in to enter your code."
                )
            },
            onFailure = { throwable ->
                when (throwable) {
                    is ImportException -> {
                        // Maps the exception's code to a dialog title, e.g. "SHOP_EXISTS" gives
                        // "Store Already Exists"; the exception message is passed through
                        // unchanged.
                        val (title, msg) = when (throwable.code) {
                            "PHONE_EXISTS" -> "Phone Already Registered" to throwable.message
                            "SHOP_EXISTS"  -> "Store Already Exists"     to throwable.message
                            else           -> "Account Conflict"         to throwable.message
                        }
                        _state.value = RegisterUiState(
                            conflictDialog = ConflictDialogState(title = title, message = msg)
                        )
                    }
                    is FirebaseAuthUserCollisionException,
                    -> _state.value = RegisterUiState(
                        conflictDialog = ConflictDialogState(
                            title   = "Account Already Exists",
                            message = "An account with this email already exists. Please sign in or use 'Forgot Password'."
                        )
                    )
                    else -> {
                        // Treats other errors whose message mentions the email being in use, in
                        // any letter case, the same as a typed email collision.
                        if (throwable.message?.contains("email address is already in use", ignoreCase = true) == true) {
                            _state.value = RegisterUiState(
                                conflictDialog = ConflictDialogState(
                                    title   = "Account Already Exists",
                                    message = "An account with this email already exists. Please sign in or use 'Forgot Password'."
                                )
                            )
                        } else {
                            // Any remaining failure becomes an inline error, with a generic text
                            // when the exception has no message.
                            _state.value = RegisterUiState(
                                errorMessage = throwable.message ?: "Unable to register right now."
                            )
                        }
                    }
                }
            }
        )
}

/**
 * Returns success without writing when shopId or token is blank or nothing has changed; a failed
 * write is logged and returned as a failure.
 */
suspend fun registerDevice(
    shopId: String,
    token: String,
    userId: String,
    deviceRecord: DeviceIdentifier,
): Result<Unit> {
    val logger = deviceRecord.logger
    return runCatching {
        if (shopId.isBlank() || token.isBlank()) return@runCatching
        val deviceId = DeviceIdentifier.resolveDeviceId(deviceRecord)
        // The key changes whenever shop, user, token or device changes, e.g. "s1:u1:t1:d1", which
        // forces a new write.
        val cacheKey = "$shopId:$userId:$token:$deviceId"
        // Skip the write when this exact registration was already stored
        if (cacheKey == deviceRecord.cachedDeviceId) return@runCatching

        val data = mapOf(
            "deviceId"       to deviceId,
            "token"          to token,
            "userId"         to userId,
            "shopId"         to shopId,
            "model"          to "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
            "platform"       to "ANDROID",
            "appVersion"     to "2.3.9",
            "appVersionCode" to 139,
            "lastSeenAt"     to System.currentTimeMillis(),
            "updatedAt"      to System.currentTimeMillis(),
        )
        // merge updates only these fields, leaving any other fields already on the device document
        // in place.
        FirebaseFirestore.getInstance()
            .collection("shops").document(shopId)
            .collection("devices").document(deviceId)
            .set(data, SetOptions.merge())
            .await()

        // Stored only after the write completes, so a failed write keeps the old key and the next
        // call retries.
        deviceRecord.cachedDeviceId = cacheKey
        logger.logInfo("DeviceTokenManager", "Registered device $deviceId for shop $shopId")
    }.onFailure { e ->
        logger.logWarning("DeviceTokenManager", "Failed to register device for shop $shopId: ${e.message}", null)
    }
}
