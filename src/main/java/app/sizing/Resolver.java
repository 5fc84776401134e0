/*
 * Maps a ReleaseConstants value to an untyped result; DefaultResolver always answers
 * ImageCache.EMPTY.
 */
package app.sizing;

import app.imageloader.ReleaseConstants;

public interface Resolver {
    Object resolve(ReleaseConstants releaseConstants);
}
