/*
 * Immutable pair of an OkHttp Request and the ResponseHandler kept with it.
 */
package app.http;

import okhttp3.Request;

/** Pairs a request with its handler. */
public final class PendingRequest {

    public final Request req;
    public final ResponseHandler handler;

    public PendingRequest(Request req, ResponseHandler handler) {
        this.req = req;
        this.handler = handler;
    }
}
