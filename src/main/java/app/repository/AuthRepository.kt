/*
 * Runs the merchant account lifecycle on Firebase Auth and remote merchant data sources: sign-in,
 * registration, email verification, retried store setup, password reset and sign-out. Every path
 * that ends in a session builds a ShopInfo and saves it through SessionManager.setSession. It
 * then updates the merchant registry on a best-effort basis and schedules sync, shop, telemetry
 * and backup work. authStateFlow mirrors whether a Firebase user is signed in; it is fed once at
 * construction and then by an auth listener. registerMerchant caches its form data in
 * pendingRegistrations so that a later verifyEmail on the same instance can recreate a missing
 * merchant request. Most failure paths that have signed a user in sign out again before returning
 * a failed Result.
 */
package app.repository

import android.net.Uri
import app.auth2.EmailNotVerifiedException
import app.auth2.FirebaseNotConfiguredException
import app.auth2.StoreSetupIncompleteException
import app.backup.BackupScheduler
import app.currency.ConnectivityObserver
import app.currency.NetworkMonitor
import app.license.LicenseRepository
import app.license.PurchaseSyncStore
import app.logging.AppLogger
import app.logging.Logger2
import app.merchant.MerchantVerificationClient
import app.messaging.fcm.DeviceIdentifier
import app.model.ShopInfo
import app.remote.MerchantRepository
import app.remote.ShopRepository
import app.remote.TelemetryRepository
import app.sync.RealtimeSyncManager
import app.sync.SyncScheduler
import app.telemetry.TelemetryScheduler
import analytics.AnalyticsLogger
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestoreException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

class AuthRepository(
    internal val firebaseAuthDataSource: app.auth2.AuthRepository,
    internal val sessionPreferences: PurchaseSyncStore,
    internal val networkMonitor: NetworkMonitor,
    @Suppress("UNUSED_PARAMETER") appDatabase: AppDatabase,
    private val dispatchersProvider: ConnectivityObserver,
    internal val syncScheduler: SyncScheduler,
    internal val telemetryScheduler: TelemetryScheduler,
    internal val backupScheduler: BackupScheduler,
    internal val workManager: androidx.work.WorkManager,
    internal val logger: AppLogger,
    internal val merchantRegistryRemoteDataSource: ShopRepository,
    internal val merchantTelemetryRemoteDataSource: TelemetryRepository,
    internal val merchantRequestRemoteDataSource: MerchantRepository,
    internal val merchantVerificationFunctionsDataSource: MerchantVerificationClient,
    @Suppress("UNUSED_PARAMETER") licensePreferences: LicenseRepository,
    @Suppress("UNUSED_PARAMETER") productRepository: dagger.Lazy<ProductRepository>,
    internal val telemetry: AnalyticsLogger,
    internal val deviceTokenManager: DeviceIdentifier,
    internal val realtimeSyncManager: dagger.Lazy<RealtimeSyncManager>
) {

    @Volatile private var shuttingDown = false

    /**
     * Stored session as a nullable ShopInfo; null means no local session, which is how
     * diagnoseSession, hasActiveSession and getLicenseStatus read it.
     */
    val syncFlow = sessionPreferences.syncFlow

    /** The stored session (the name the repositories read it by). */
    val licensePreferences: Flow<ShopInfo?> get() = syncFlow

    /** The signed-in shop's id, once per change; nothing while signed out. */
    fun observeShopId(): Flow<String> = licensePreferences.map { it?.shopId }.filterNotNull().distinctUntilChanged()

    /** The signed-in user's id, null without a session. */
    fun observeUserId(): Flow<String?> = syncFlow.map { it?.userId }

    internal val dispatchers: ConnectivityObserver get() = dispatchersProvider
    /**
     * Starts false and is corrected asynchronously by the init block, so a collector may briefly
     * see false even when a user is already signed in.
     */
    internal val authState = MutableStateFlow(false)
    val authStateFlow: StateFlow<Boolean> = authState

    internal val isRegistrationInFlight = AtomicBoolean(false)

    init {
        // The initial value is taken off the calling thread, so the constructor returns before it
        // is set.
        CoroutineScope(dispatchersProvider.io).launch {
            authState.value = firebaseAuthDataSource.currentUser() != null
        }
        val authStateListener = FirebaseAuth.AuthStateListener { auth ->
            authState.value = auth.currentUser != null
        }
        val apps = FirebaseApp.getApps(firebaseAuthDataSource.context)
        // The listener can only be attached once Firebase has been initialised
        if (apps.isNotEmpty()) {
            // If no Firebase app exists at construction, no listener is ever attached, so
            // authState keeps only the value computed at startup.
            FirebaseAuth.getInstance().addAuthStateListener(authStateListener)
        }
    }

    /**
     * Keyed by Firebase uid. registerMerchant writes an entry, and verifyEmail removes it only
     * after it has recreated and re-read the request. The map lives only in this instance's
     * memory.
     */
    private val pendingRegistrations = ConcurrentHashMap<String, PendingRegistration>()

    /**
     * Fails with [FirebaseNotConfiguredException] when no Firebase app is initialised.
     */
    @JvmName("isFirebaseReady") // ResultContinuation (Java) calls it under this name.
    suspend fun isFirebaseReady(): Result<Boolean> = runCatching {
        if (FirebaseApp.getApps(firebaseAuthDataSource.context).isEmpty()) throw FirebaseNotConfiguredException()
        true
    }

    /**
     * DIAGNOSTIC: checks the local session and the Firebase user, then asks the merchant
     * registry why the session may be rejected.
     */
    suspend fun diagnoseSession(): String {
        // Each missing prerequisite returns a plain text reason before any remote call is made.
        val currentShop = syncFlow.first() ?: return "no local session"
        val firebaseUser = firebaseAuthDataSource.currentUser() ?: return "no Firebase Auth user"
        return try {
            // The registry call's return value is the diagnosis text; any throwable is turned into
            // a message string, so this method reports problems as text rather than throwing.
            merchantRegistryRemoteDataSource.saveUserRequests(firebaseUser.uid, currentShop.shopId, firebaseUser.email ?: "")
        } catch (e: Throwable) {
            "diagnosis failed: ${e.message}"
        }
    }

    /** Marks the signed-in shop's merchant record offline (best effort, at logout). */
    suspend fun markMerchantOffline() {
        val shop = licensePreferences.first() ?: return
        merchantRegistryRemoteDataSource.touchMerchant(shop.shopId)
    }

    suspend fun observeLicense(): ShopInfo? = syncFlow.first()

    /** The signed-in shop's id (the tenant the shop's cloud data is kept under), or null. */
    suspend fun getTenantId(): String? = syncFlow.first()?.shopId

    /**
     * A missing session yields false, because null == true is false.
     */
    suspend fun hasActiveSession(): Boolean = licensePreferences.first() != null

    /**
     * Checked cheapest first: the local flag, then connectivity, then the Firebase user.
     */
    fun isReadyToSync(): Boolean =
        !shuttingDown
            && networkMonitor.isOnline()
            && firebaseAuthDataSource.currentUser() != null

    @JvmName("login") // ValidationContinuation (Java) calls it under this name.
    suspend fun login(email: String, password: String, shopIdInput: String): Result<ShopInfo> {
        // Checked before any Firebase call, so an offline attempt never touches the auth state.
        if (!networkMonitor.isOnline()) {
            return Result.failure(IllegalStateException("First login requires internet"))
        }
        // The non-local return exits login with the sign-in failure as it stands.
        val signedInUser = firebaseAuthDataSource.signIn(email, password).getOrElse { return Result.failure(it) }
        // All later verification and uid checks use the refreshed user rather than the raw sign-in
        // result.
        val firebaseUser = firebaseAuthDataSource.refreshUser(signedInUser)
        // Example: " Shop-01 " becomes "shop-01"; Locale.ROOT keeps the case mapping independent
        // of the device language.
        val normalizedShopIdInput = shopIdInput.trim().lowercase(Locale.ROOT)
        // PERMISSION_DENIED is treated as "no request" and login continues with null. Any other
        // Firestore error or exception signs out and fails.
        val requestSnapshot = try {
            merchantRequestRemoteDataSource.getMerchantRequest(firebaseUser.uid)
        } catch (error: CancellationException) {
            throw error
        } catch (error: FirebaseFirestoreException) {
            if (error.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                firebaseAuthDataSource.signOut2()
                return Result.failure(error)
            }
            null
        } catch (error: Exception) {
            firebaseAuthDataSource.signOut2()
            return Result.failure(error)
        }
        // Without a registration request, Firebase's own flag is the only evidence of
        // verification.
        if (requestSnapshot == null && !firebaseUser.isEmailVerified) {
            firebaseAuthDataSource.signOut2()
            return Result.failure(EmailNotVerifiedException())
        }
        // The account's email takes precedence over the typed one when resolving the shop.
        val emailToResolve = firebaseUser.email ?: email
        val resolvedShopId = try {
            val normalizedEmail = emailToResolve.trim().lowercase(Locale.ROOT)
            // Combines the registered shop id, if any, with the typed one; any failure other than
            // cancellation signs out.
            merchantRegistryRemoteDataSource.resolveShopId(
                uid = firebaseUser.uid,
                email = normalizedEmail,
                allowEmailLookup = firebaseUser.isEmailVerified,
                trustedShopId = requestSnapshot?.shopId,
                typedShopId = normalizedShopIdInput
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            firebaseAuthDataSource.signOut2()
            return Result.failure(error)
        }
        // A blank code is treated as missing so that the registry lookup further down can fill it.
        var shopCode = requestSnapshot?.shopCode?.takeUnless { it.isBlank() }
        if (requestSnapshot != null) {
            val request = requestSnapshot
            // This set lacks CUSTOM_ACTIVE, unlike ACTIVE_STATUSES. A request counts as verified
            // on the server when its status is in this set or its emailVerified flag is set.
            val emailVerifiedInFirestore =
                request.status in setOf("APPROVED", "TRIAL_ACTIVE", "PREMIUM_ACTIVE", "ACTIVE") || request.emailVerified
            val emailVerified = firebaseUser.isEmailVerified || emailVerifiedInFirestore
            if (!emailVerified) {
                firebaseAuthDataSource.signOut2()
                return Result.failure(EmailNotVerifiedException())
            }
            // A blank input skips the check; otherwise the typed id must equal the stored shopId
            // exactly.
            if (!normalizedShopIdInput.isBlank() && request.shopId != normalizedShopIdInput) {
                firebaseAuthDataSource.signOut2()
                return Result.failure(IllegalStateException("Use the Shop ID from your registration request."))
            }
            // For a request that is not yet active, activation is attempted first, and on failure
            // the request is re-read in case it became active anyway.
            if (request.status !in ACTIVE_STATUSES) {
                val activation = runCatching { merchantRequestRemoteDataSource.activateTrial(request) }
                if (activation.isFailure) {
                    val activeRequest = runCatching { merchantRequestRemoteDataSource.getMerchantRequest(firebaseUser.uid) }
                        .getOrNull()
                    // Login fails only if the request is still inactive and either it is
                    // unverified on the server or its status is EMAIL_PENDING. Example: an
                    // inactive request with emailVerified true and another status continues to a
                    // session even though activation failed.
                    if ((activeRequest == null || activeRequest.status !in ACTIVE_STATUSES) &&
                        (!emailVerifiedInFirestore || request.status == "EMAIL_PENDING")
                    ) {
                        firebaseAuthDataSource.signOut2()
                        return Result.failure(StoreSetupIncompleteException("Email verified. Store setup is incomplete."))
                    }
                }
            }
        }
        // Any failure or blank value from the registry leaves shopCode null in the session.
        if (shopCode == null) {
            shopCode = runCatching { merchantRegistryRemoteDataSource.fetchMerchant(resolvedShopId) }
                .getOrNull()
                ?.shopCode?.takeUnless { it.isBlank() }
        }
        // Stores the email as typed by the user, not the normalized or Firebase email.
        val currentShop = ShopInfo(firebaseUser.uid, email, resolvedShopId, shopCode.orEmpty())
        Logger2.logInfo("AuthRepository", "Login succeeded for shop $resolvedShopId.")
        Logger2.setCrashKey("shop_id", resolvedShopId)
        // The session is saved before the registry write and scheduling, so it exists even if
        // those later steps fail.
        syncScheduler.sessionContext.setSession(currentShop)
        // Best effort: a failure is only logged and never fails the login.
        runCatching {
            merchantRegistryRemoteDataSource.createMerchant(currentShop.shopId, email)
        }.onFailure { error ->
            Logger2.logWarning("AuthRepository", "Unable to update merchant registry after login.", error)
        }
        // Work is scheduled only after the session is saved, so scheduled jobs can find it.
        syncScheduler.enqueueSyncNow()
        syncScheduler.scheduleShopWork()
        telemetryScheduler.scheduleWork()
        backupScheduler.scheduleDailyBackup()
        // A paused sync state is cleared here and logged once as a conversion event.
        if (sessionPreferences.isSyncPaused()) {
            telemetry.logEvent("explore_mode_converted")
            sessionPreferences.setSyncPaused(false)
        }
        return Result.success(currentShop)
    }

    /**
     * Emits true whenever any session is stored, whatever its status.
     */
    fun getLicenseStatus(): Flow<Boolean> = syncFlow.map { it != null }

    /**
     * Registers a new merchant and returns the verification method that was used.
     * The Firebase user is signed out again once the registration request exists.
     */
    @JvmName("registerMerchant") // CashShiftContinuation2 (Java) calls it under this name.
    suspend fun registerMerchant(
        email: String,
        password: String,
        shopName: String,
        ownerName: String,
        phone: String,
        city: String,
        country: String
    ): Result<VerificationMethod> {
        // Checked before the conflict lookup and before account creation.
        if (!networkMonitor.isOnline()) {
            return Result.failure(IllegalStateException("Registration requires internet"))
        }
        val normalizedEmail = email.trim().lowercase(Locale.ROOT)
        // Look for a store that is already registered with the same details
        val conflictResult = runCatching {
            withTimeoutOrNull(4000L) {
                merchantVerificationFunctionsDataSource.checkMerchantConflict(phone, normalizedEmail, shopName, city)
            }
        }.getOrNull()
        if (conflictResult != null && conflictResult.hasConflict) {
            val conflictType = conflictResult.conflictType ?: "CONFLICT"
            val message = conflictResult.message ?: "A store is already registered with these details."
            // The conflict type defaults to "CONFLICT" and the message to a generic text when the
            // service omits them.
            return Result.failure(ImportException(conflictType, message))
        }
        // The account is created with the normalized email; a failure is returned before any shop
        // data is allocated.
        val firebaseUser = firebaseAuthDataSource.signUp(normalizedEmail, password).getOrElse { return Result.failure(it) }
        delay(1500L)
        // The shop id is a random UUID created on the device, and the remote source is asked to
        // allocate a code for it.
        val shopId = UUID.randomUUID().toString()
        // Null after 2500 ms or on any error, which triggers the code generated on the device.
        var shopCodeFromFirestore = runCatching {
            withTimeoutOrNull(2500L) {
                merchantVerificationFunctionsDataSource.generateShopCode(shopId, country)
            }
        }.getOrNull()
        if (shopCodeFromFirestore == null) {
            // Example: "India" or "in" gives "IN", " kenya " gives "KE", and a blank country gives
            // "IN". The result looks like DF-KE- followed by a number between 100000 and 999999.
            val safeCountryCode = if (country.trim().uppercase(Locale.ROOT) in listOf("IN", "INDIA")) "IN"
                                  else country.trim().take(2).uppercase(Locale.ROOT).takeIf { it.isNotEmpty() } ?: "IN"
            shopCodeFromFirestore = "DF-$safeCountryCode-${(100000..999999).random()}"
        }

        // Cache registration data for use after email verification
        pendingRegistrations[firebaseUser.uid] = PendingRegistration(
            email = normalizedEmail,
            shopId = shopId,
            shopCode = shopCodeFromFirestore,
            shopName = shopName.trim(),
            ownerName = ownerName.trim(),
            phone = phone.trim(),
            city = city.trim(),
            country = country.trim()
        )

        // coroutineScope runs the verification send and then the request creation in order; a
        // throw from either makes the whole result a failure.
        val registration = runCatching {
            coroutineScope {
                val verificationMethod = sendEmailVerification(normalizedEmail, firebaseUser)
                merchantRequestRemoteDataSource.createMerchantRequest(
                    authUid = firebaseUser.uid,
                    email = normalizedEmail,
                    shopId = shopId,
                    shopCode = shopCodeFromFirestore,
                    shopName = shopName.trim(),
                    ownerName = ownerName.trim(),
                    phone = phone.trim(),
                    city = city.trim(),
                    country = country.trim()
                )
                verificationMethod
            }
        }
        val error = registration.exceptionOrNull()
        // On failure, the merchantRequests document for this uid and the Firebase user are each
        // removed on a best-effort basis, and the user is signed out.
        if (error != null) {
            runCatching {
                merchantRequestRemoteDataSource.getFirestore()
                    .collection("merchantRequests")
                    .document(firebaseUser.uid)
                    .delete()
                    .await()
            }.onFailure { cleanupError ->
                Logger2.logWarning("AuthRepository", "Unable to clean up incomplete merchant request.", cleanupError)
            }
            runCatching { firebaseUser.delete().await() }
                .onFailure { cleanupError ->
                    Logger2.logWarning("AuthRepository", "Unable to clean up incomplete merchant registration.", cleanupError)
                }
            firebaseAuthDataSource.signOut2()
            return Result.failure(error)
        }
        val verificationMethod = registration.getOrThrow()
        // The new user is signed out even on success, so verifyEmail must sign in again with the
        // password.
        firebaseAuthDataSource.signOut2()
        Logger2.logInfo("AuthRepository", "Merchant registration request created for $shopId with $verificationMethod verification.")
        return Result.success(verificationMethod)
    }

    /**
     * Sends the 6-digit code, falling back to the custom email link and then to
     * Firebase Auth's own verification email.
     */
    private suspend fun sendEmailVerification(email: String, user: FirebaseUser): VerificationMethod {
        // Tries each channel in turn, and the first that does not throw decides the returned
        // method.
        try {
            merchantVerificationFunctionsDataSource.sendVerificationCode(email)
            return VerificationMethod.SIX_DIGIT_CODE
        } catch (error: Throwable) {
            Logger2.logWarning("AuthRepository", "Merchant verification code failed; falling back to custom email link.", error)
        }
        try {
            merchantVerificationFunctionsDataSource.sendCustomEmailVerification(email)
            return VerificationMethod.EMAIL_LINK
        } catch (error: Throwable) {
            Logger2.logWarning("AuthRepository", "Custom email link also failed; falling back to Firebase Auth default.", error)
        }
        // A failure of this last fallback is only logged, and EMAIL_LINK is still returned, so
        // this method never reports a send failure to registerMerchant.
        runCatching {
            firebaseAuthDataSource.runWithTimeout("Email verification send timed out. Check internet and try again.") {
                user.sendEmailVerification().await()
            }
        }.onFailure { error ->
            Logger2.logWarning("AuthRepository", "Firebase Auth email verification fallback failed.", error)
        }
        return VerificationMethod.EMAIL_LINK
    }

    /**
     * Re-sends the verification code. Signs in with email/password first when no user is signed in.
     */
    @JvmName("requestEmailVerification") // ShiftLoadContinuation (Java) calls it under this name.
    suspend fun requestEmailVerification(email: String, password: String): Result<Unit> {
        val normalizedEmail = email.trim().lowercase(Locale.ROOT)
        // Uses the signed-in user if there is one. Otherwise it signs in only when both the email
        // and password are non-blank; a failed sign-in gives null rather than an error.
        val user = firebaseAuthDataSource.currentUser() ?: if (!normalizedEmail.isBlank() && !password.isBlank()) {
            firebaseAuthDataSource.signIn(normalizedEmail, password).getOrNull()
        } else {
            null
        }
        // Falls back to the typed, normalized email when no user could be obtained.
        val targetEmail = user?.email ?: normalizedEmail
        if (targetEmail.isBlank()) {
            return Result.failure(IllegalStateException("Please enter your email address."))
        }
        // Only the custom six-digit code is re-sent here; the fallbacks used during registration
        // are not tried.
        try {
            merchantVerificationFunctionsDataSource.sendVerificationCode(targetEmail)
        } catch (error: Exception) {
            return Result.failure(error)
        }
        return Result.success(Unit)
    }

    /**
     * Retries post-verification store setup.
     * If email/password are provided, signs in first. If already signed in, uses the current user.
     * Failures are returned as a failed result; cancellation is rethrown.
     */
    @JvmName("completeStoreSetup") // UserSignInContinuation (Java) calls it under this name.
    suspend fun completeStoreSetup(email: String?, password: String?): Result<ShopInfo> {
        // Everything runs inside runCatching, and any thrown error becomes the failed Result. The
        // check at the end rethrows cancellation so it is not reported as a failure.
        val result = runCatching {
            check(networkMonitor.isOnline()) {
                "Store setup requires internet. Please check your connection."
            }
            // Credentials are used only when both are non-blank; Kotlin's lowercase() is
            // locale-independent, matching the Locale.ROOT calls elsewhere.
            val firebaseUser = if (!email.isNullOrBlank() && !password.isNullOrBlank()) {
                firebaseAuthDataSource.signIn(email.trim().lowercase(), password).getOrThrow()
            } else {
                firebaseAuthDataSource.currentUser()
                    ?: error("No active account session found. Please enter your email and password to retry setup.")
            }
            // A refresh failure is wrapped with a user-facing message and keeps the original error
            // as its cause; cancellation passes through unwrapped.
            val refreshedUser = runCatching { firebaseAuthDataSource.refreshUser(firebaseUser) }
                .getOrElse { error ->
                    if (error is CancellationException) throw error
                    throw IllegalStateException(
                        "Failed to verify account status. Please check your network connection and try again.",
                        error
                    )
                }
            // Unlike login, only Firebase's own flag counts here, so server-side verification
            // alone is not enough.
            if (!refreshedUser.isEmailVerified) {
                firebaseAuthDataSource.signOut2()
                throw EmailNotVerifiedException()
            }

            val uid = refreshedUser.uid
            // Load errors are wrapped with a user-facing message. A request that is absent signs
            // out and fails with its own message.
            val request = runCatching { merchantRequestRemoteDataSource.getMerchantRequest(uid) }
                .getOrElse { error ->
                    if (error is CancellationException) throw error
                    throw IllegalStateException(
                        "Unable to load registration request. Please check your network connection and try again.",
                        error
                    )
                }
                ?: run {
                    firebaseAuthDataSource.signOut2()
                    error("Registration request not found. Contact Acme support.")
                }

            // If the merchant request is not yet active, attempt to activate it directly.
            if (request.status !in ACTIVE_STATUSES) {
                val activation = runCatching { merchantRequestRemoteDataSource.activateTrial(request) }
                if (activation.isFailure) {
                    val activeRequest = runCatching { merchantRequestRemoteDataSource.getMerchantRequest(uid) }
                        .getOrNull()
                    // Stricter than login: if activation fails and a re-read does not show an
                    // active status, setup fails whatever the email flags say.
                    if (activeRequest == null || activeRequest.status !in ACTIVE_STATUSES) {
                        firebaseAuthDataSource.signOut2()
                        throw StoreSetupIncompleteException("Store setup is still incomplete. Please try again or contact Acme support.")
                    }
                }
            }

            // The shop id comes straight from the request, trimmed and lowercased, rather than
            // from resolveShopId as in login.
            val normalizedShopId = request.shopId.trim().lowercase()
            // Prefers the account email. If it is blank, the typed email is used, and if that is
            // missing too, the result is an empty string.
            val emailNormalized = (refreshedUser.email ?: "").trim().lowercase().ifEmpty {
                email?.trim()?.lowercase() ?: ""
            }
            val shopCode = request.shopCode?.takeUnless { it.isBlank() }

            val shopInfo = ShopInfo(uid, emailNormalized, normalizedShopId, shopCode.orEmpty())
            Logger2.logInfo("AuthRepository", "Store setup completed successfully on retry for shop $normalizedShopId.")
            Logger2.setCrashKey("shop_id", normalizedShopId)
            syncScheduler.sessionContext.setSession(shopInfo)
            runCatching {
                merchantRegistryRemoteDataSource.createMerchant(shopInfo.shopId, shopInfo.email)
            }.onFailure { error ->
                Logger2.logWarning("AuthRepository", "Unable to update merchant registry after retry.", error)
            }
            syncScheduler.enqueueSyncNow()
            syncScheduler.scheduleShopWork()
            telemetryScheduler.scheduleWork()
            backupScheduler.scheduleDailyBackup()
            shopInfo
        }
        val error = result.exceptionOrNull()
        if (error is CancellationException) throw error
        return result
    }

    /**
     * Sends a password reset email via Firebase Auth.
     */
    @JvmName("sendPasswordResetEmail") // SessionRefreshContinuation (Java) calls it under this name.
    suspend fun sendPasswordResetEmail(email: String): Result<Unit> {
        if (!networkMonitor.isOnline()) {
            return Result.failure(IllegalStateException("Internet is required to send password reset email."))
        }
        // Normalized the same way as the other entry points before being handed to Firebase.
        val normalizedEmail = email.trim().lowercase()
        // Catches every throwable, so any failure from the reset call comes back as a failed
        // Result.
        try {
            firebaseAuthDataSource.sendPasswordReset(normalizedEmail)
        } catch (error: Throwable) {
            return Result.failure(error)
        }
        return Result.success(Unit)
    }

    suspend fun verifyEmail(email: String, password: String, code: String): Result<Unit> {
        if (!networkMonitor.isOnline()) {
            return Result.failure(IllegalStateException("Email verification requires internet"))
        }

        // Accepts either a raw code or a pasted link. Example: "123456" is an OTP. A link whose
        // query holds code=654321 yields OTP 654321. A link whose code is not six digits falls
        // through to its oobCode parameter.
        val normalizedCode = code.trim()
        var otpCode: String? = null
        var emailLinkCode: String? = null
        if (!normalizedCode.isBlank()) {
            if (ONLY_6_DIGITS_REGEX.matcher(normalizedCode).matches()) {
                otpCode = normalizedCode
            } else {
                val uri = runCatching { Uri.parse(normalizedCode) }.getOrNull()
                var customToken = uri?.getQueryParameter("code")
                // A code parameter that is not exactly six digits is discarded, so an oobCode in
                // the same link can still be used.
                if (customToken != null && !ONLY_6_DIGITS_REGEX.matcher(customToken).matches()) customToken = null
                if (customToken != null) {
                    otpCode = customToken
                } else {
                    val firebaseLinkCode = uri?.getQueryParameter("oobCode")
                    if (!firebaseLinkCode.isNullOrBlank()) {
                        emailLinkCode = firebaseLinkCode
                    }
                }
            }
        }
        // Fails before signing in when nothing usable was found, such as blank input or a link
        // without either parameter.
        if (otpCode == null && emailLinkCode == null) {
            return Result.failure(IllegalArgumentException("Enter the 6-digit code or verification email link."))
        }

        val normalizedEmail = email.trim().lowercase(Locale.ROOT)
        // Registration signed the user out, so a fresh sign-in is needed before the code can be
        // checked against this account.
        firebaseAuthDataSource.signIn(normalizedEmail, password).getOrElse { return Result.failure(it) }

        // OTP codes go to the verification function. Link codes are applied through Firebase Auth,
        // which needs an initialised default app, hence the check.
        val codeResult = runCatching {
            if (otpCode != null) {
                merchantVerificationFunctionsDataSource.verifyVerificationCode(otpCode)
            } else {
                if (FirebaseApp.getApps(firebaseAuthDataSource.context).isEmpty()) {
                    throw FirebaseNotConfiguredException()
                }
                FirebaseAuth.getInstance().applyActionCode(emailLinkCode!!).await()
            }
        }
        val codeError = codeResult.exceptionOrNull()
        // A rejected code signs out, so no unverified session remains signed in.
        if (codeError != null) {
            firebaseAuthDataSource.signOut2()
            return Result.failure(codeError)
        }

        val refreshedUser = firebaseAuthDataSource.refreshUser(
            firebaseAuthDataSource.currentUser() ?: error("No signed-in Firebase user.")
        )
        if (!refreshedUser.isEmailVerified) {
            firebaseAuthDataSource.signOut2()
            return Result.failure(EmailNotVerifiedException())
        }

        // Try to find the merchant request in Firestore
        var request = runCatching { merchantRequestRemoteDataSource.getMerchantRequest(refreshedUser.uid) }
            .getOrNull()

        // If the request is missing, recreate it from the cached registration data
        if (request == null) {
            // The recreation runs inside runCatching: if any step fails, request stays null and
            // the cached entry is kept for a later attempt.
            val pending = pendingRegistrations[refreshedUser.uid]
            if (pending != null) {
                runCatching {
                    merchantRequestRemoteDataSource.createMerchantRequest(
                        authUid = refreshedUser.uid,
                        email = pending.email,
                        shopId = pending.shopId,
                        shopCode = pending.shopCode,
                        shopName = pending.shopName,
                        ownerName = pending.ownerName,
                        phone = pending.phone,
                        city = pending.city,
                        country = pending.country
                    )
                    request = merchantRequestRemoteDataSource.getMerchantRequest(refreshedUser.uid)
                    pendingRegistrations.remove(refreshedUser.uid)
                }
            }
        }

        val activeRequest = request
            ?: return Result.failure(IllegalStateException("Registration request not found. Contact Acme support."))
        // Same activation-then-reload pattern as login and completeStoreSetup.
        if (activeRequest.status !in ACTIVE_STATUSES) {
            val activation = runCatching {
                merchantRequestRemoteDataSource.activateTrial(activeRequest)
            }
            if (activation.isFailure) {
                val reloadedRequest = runCatching { merchantRequestRemoteDataSource.getMerchantRequest(refreshedUser.uid) }
                    .getOrNull()
                // Unlike the other failures in this method, this one does not sign out. The user
                // stays signed in, so completeStoreSetup can later retry with null credentials.
                if (reloadedRequest == null || reloadedRequest.status !in ACTIVE_STATUSES) {
                    Logger2.logWarning(
                        "AuthRepository",
                        "Unable to activate verified trial directly; holding local session until provisioning completes.",
                        activation.exceptionOrNull()
                    )
                    return Result.failure(StoreSetupIncompleteException("Email verified. Store setup is incomplete."))
                }
            }
        }

        val normalizedShopId = activeRequest.shopId.trim().lowercase(Locale.ROOT)
        val shopCode = activeRequest.shopCode?.takeUnless { it.isBlank() }

        // Stores the normalized email, whereas login stores it as typed.
        val shopInfo = ShopInfo(refreshedUser.uid, normalizedEmail, normalizedShopId, shopCode.orEmpty())
        Logger2.logInfo("AuthRepository", "Merchant email verified and session initialized for shop $normalizedShopId.")
        Logger2.setCrashKey("shop_id", normalizedShopId)
        syncScheduler.sessionContext.setSession(shopInfo)
        runCatching {
            merchantRegistryRemoteDataSource.createMerchant(shopInfo.shopId, normalizedEmail)
        }.onFailure { error ->
            Logger2.logWarning("AuthRepository", "Unable to update merchant registry after verification.", error)
        }
        syncScheduler.enqueueSyncNow()
        syncScheduler.scheduleShopWork()
        telemetryScheduler.scheduleWork()
        backupScheduler.scheduleDailyBackup()
        // Same conversion handling as a successful login.
        if (sessionPreferences.isSyncPaused()) {
            telemetry.logEvent("explore_mode_converted")
            sessionPreferences.setSyncPaused(false)
        }
        return Result.success(Unit)
    }

    /**
     * Checks the store password (the unlock prompt's) by signing the stored session's e-mail in
     * again, on the IO dispatcher; succeeds with the session's shop.
     */
    @JvmName("fetchOnIoDispatcher") // ProfileLoadContinuation (Java) calls it under this name.
    suspend fun fetchOnIoDispatcher(password: String): Result<ShopInfo> = withContext(dispatchersProvider.io) {
        val shop = syncFlow.first() ?: return@withContext Result.failure(IllegalStateException("no local session"))
        firebaseAuthDataSource.signIn(shop.email, password).map { shop }
    }

    /**
     * Signs out of Firebase on the IO dispatcher.
     */
    suspend fun signOut(reason: String): Result<Unit> = withContext(dispatchersProvider.io) {
        runCatching {
            Logger2.logInfo("AuthRepository", "Signing out: $reason")
            firebaseAuthDataSource.signOut2()
        }
    }

    companion object {
        /**
         * Statuses treated as fully provisioned, which decide whether activateTrial is attempted
         * in login, completeStoreSetup and verifyEmail.
         */
        val ACTIVE_STATUSES = setOf("TRIAL_ACTIVE", "PREMIUM_ACTIVE", "CUSTOM_ACTIVE", "APPROVED", "ACTIVE")

        /**
         * matches() must cover the whole input, and \d matches only ASCII digits by default, so
         * "12345", "1234567" and " 123456" are all rejected.
         */
        private val ONLY_6_DIGITS_REGEX: Pattern = Pattern.compile("^\\d{6}$")
    }
}

// The scheduling names this file's calls use.
private fun SyncScheduler.scheduleShopWork() = schedulePeriodicSync()

private fun TelemetryScheduler.scheduleWork() = schedule()
