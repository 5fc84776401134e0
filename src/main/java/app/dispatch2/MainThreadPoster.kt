/*
 * Posts work to the main thread through one Handler; DatabaseAction kind 0 takes a queued task
 * back off it.
 */
package app.dispatch2

import android.os.Handler

class MainThreadPoster(val handler: Handler, val invokeImmediately: Boolean)
