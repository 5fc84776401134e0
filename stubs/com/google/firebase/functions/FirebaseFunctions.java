/*
 * Stand-in for Firebase Cloud Functions (firebase-functions is not served, and the project's server
 * functions can't be had). The callables that the app calls run in the process against the
 * Firestore and Auth stand-ins: checkMerchantConflict (merchants by registered email or phone),
 * generateShopCode (a per-country counter), sendMerchantVerificationCode and
 * sendCustomEmailVerification (a code for the signed-in account, "mailed" to the log),
 * verifyMerchantVerificationCode and sendPasswordResetEmail ("mailed" to the log; a malformed address is refused as
 * the Auth stand-in refuses it). Any other name fails with NOT_FOUND,
 * as a call to a function that is not deployed does.
 */
package com.google.firebase.functions;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseFunctions {
    private static FirebaseFunctions instance;

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) instance = new FirebaseFunctions();
        return instance;
    }

    public static FirebaseFunctions getInstance(FirebaseApp app) {
        return getInstance();
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    Task<HttpsCallableResult> call(String name, Object data) {
        try {
            return Tasks.forResult(new HttpsCallableResult(run(name, data instanceof Map ? (Map<?, ?>) data : new HashMap<>())));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private Object run(String name, Map<?, ?> data) throws Exception {
        switch (name) {
            case "checkMerchantConflict": {
                Map<String, Object> out = new HashMap<>();
                out.put("hasConflict", false);
                String[][] checks = {{"registeredEmail", string(data, "email").toLowerCase(Locale.ROOT), "EMAIL"},
                        {"registeredPhone", string(data, "phone"), "PHONE"}};
                for (String[] check : checks) {
                    if (check[1].isEmpty()) continue;
                    QuerySnapshot found = result(FirebaseFirestore.getInstance().collection("merchants")
                            .whereEqualTo(check[0], check[1]).limit(1).get());
                    if (found.isEmpty()) continue;
                    DocumentSnapshot shop = found.getDocuments().get(0);
                    out.put("hasConflict", true);
                    out.put("conflictType", check[2]);
                    out.put("existingShopId", shop.getId());
                    out.put("existingShopName", shop.getString("shopName"));
                    out.put("message", "A shop is already registered with this " + check[2].toLowerCase(Locale.ROOT) + ".");
                    break;
                }
                return out;
            }
            case "generateShopCode": {
                String country = string(data, "country").toUpperCase(Locale.ROOT);
                String prefix = country.length() >= 2 ? country.substring(0, 2) : "XX";
                long next = result(FirebaseFirestore.getInstance().runTransaction(t -> {
                    DocumentReference counter = FirebaseFirestore.getInstance().collection("counters").document("shopCode_" + prefix);
                    DocumentSnapshot snap = t.get(counter);
                    Long last = snap.getLong("last");
                    long value = (last == null ? 0L : last) + 1;
                    Map<String, Object> doc = new HashMap<>();
                    doc.put("last", value);
                    t.set(counter, doc);
                    return value;
                }));
                Map<String, Object> out = new HashMap<>();
                out.put("shopCode", String.format(Locale.ROOT, "%s%05d", prefix, next));
                return out;
            }
            case "sendMerchantVerificationCode":
            case "sendCustomEmailVerification": {
                FirebaseUser user = signedIn();
                result(user.sendEmailVerification());
                return null;
            }
            case "verifyMerchantVerificationCode": {
                signedIn();
                try {
                    result(FirebaseAuth.getInstance().applyActionCode(string(data, "code")));
                } catch (Exception e) {
                    throw new FirebaseFunctionsException("Invalid or expired verification code.", FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
                }
                return null;
            }
            case "sendPasswordResetEmail":
                // As the Auth stand-in's sign-up, an address that is empty or badly formatted is refused.
                if (!string(data, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
                }
                Log.i("FirebaseFunctions", "Password reset mail for " + string(data, "email"));
                return null;
            default:
                throw new FirebaseFunctionsException("Function " + name + " not found.", FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
    }

    private static FirebaseUser signedIn() throws FirebaseFunctionsException {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            throw new FirebaseFunctionsException("Sign in first.", FirebaseFunctionsException.Code.UNAUTHENTICATED, null);
        }
        return user;
    }

    /** The Tasks of the stand-ins are complete when returned; Tasks.await would refuse the main thread. */
    private static <T> T result(Task<T> task) throws Exception {
        if (!task.isSuccessful()) throw task.getException();
        return task.getResult();
    }

    private static String string(Map<?, ?> data, String key) {
        Object v = data.get(key);
        return v == null ? "" : v.toString().trim();
    }
}
