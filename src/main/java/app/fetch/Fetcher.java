/*
 * One fetch step run in a coroutine; it may throw package-lookup, I/O or XML errors.
 */
package app.fetch;

import android.content.pm.PackageManager;

import java.io.IOException;

import kotlin.coroutines.Continuation;

import org.xmlpull.v1.XmlPullParserException;

public interface Fetcher {
    Object fetch(Continuation continuation) throws PackageManager.NameNotFoundException, IOException, XmlPullParserException;
}
