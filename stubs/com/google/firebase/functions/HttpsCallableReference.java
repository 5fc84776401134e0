/* Stand-in for Cloud Functions' HttpsCallableReference (see FirebaseFunctions). */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

public class HttpsCallableReference {
    private final FirebaseFunctions functions;
    private final String name;

    HttpsCallableReference(FirebaseFunctions functions, String name) {
        this.functions = functions;
        this.name = name;
    }

    /**
     * Unlike Firebase, the data is not serialized: the object goes straight to
     * FirebaseFunctions.call, which reads any non-Map as an empty map.
     */
    public Task<HttpsCallableResult> call(Object data) {
        return functions.call(name, data);
    }

    public Task<HttpsCallableResult> call() {
        return functions.call(name, null);
    }
}
