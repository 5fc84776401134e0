/*
 * Builds a Fetcher for one payload using the given load options.
 */
package app.fetch;

import app.request.ImageLoadResult;

public interface FetcherFactory {
    Fetcher create(Object payload, ImageLoadResult options);
}
